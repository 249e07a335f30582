/*
 * An Image is a MetaData entry with one extra string attribute, url.
 */
package com.quaterio.appfw.basemodel;

/**
 * Meta data naming an icon by its URL.
 */
public interface Image extends MetaData {

	String getUrl();

}
