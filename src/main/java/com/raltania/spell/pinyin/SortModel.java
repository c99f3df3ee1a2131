/*
 * Plain data for one row of the fan or follow list; every field is text, set and read through
 * getters and setters.
 */
package com.raltania.spell.pinyin;

/**
 * One row of the A-Z fan/follow list; sortLetters is an upper-case letter A-Z or "#".
 */
public class SortModel {

	private String name;
	private String img;
	private String isfriend;
	private String fansid;
	private String issuper;
	/**
	 * PinyinComparator puts "#" last and compares the rest as strings, so a lower-case value would
	 * sort after every upper-case letter.
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public String getFansid() {
		return fansid;
	}

	public void setFansid(String fansid) {
		this.fansid = fansid;
	}

	public String getIssuper() {
		return issuper;
	}

	public void setIssuper(String issuper) {
		this.issuper = issuper;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
