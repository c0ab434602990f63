/*
 * Plain holder for one tag, length and value, with optional child items.
 */
package ru.allelix.emvswipe2.utils;

import java.util.List;

public class TLV {

	public String tag;
	public String value;
	public String length;
	public List<TLV> tlvList;
	public boolean isNested;
}
