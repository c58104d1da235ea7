/*
 * Holds the five text fields of one ad. Being Serializable lets it travel to LibraryService as an
 * Intent extra, and every field starts empty rather than null.
 */
package com.apps.pop.util;

import java.io.Serializable;

/**
 * One ad of the list. id is numeric text; it is also the id of the download notification.
 */
public class AdItem implements Serializable {

	public String id = "";

	public String name = "";

	public String packageName = "";

	public String imageUrl = "";

	public String apkUrl = "";
}
