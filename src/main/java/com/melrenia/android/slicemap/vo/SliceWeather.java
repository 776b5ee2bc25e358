/*
 * Holds four download URLs for one weather slice (the bin file, grid file, station file and
 * rainbow band). Each has a plain getter and setter, with no checks or defaults, so any of them
 * may be null until set.
 */
package com.melrenia.android.slicemap.vo;

public class SliceWeather
{
	private String binUrl;// bin文件下载地址
	private String gridUrl; //格点文件下载地址
	private String stationUrl; //站点文件下载地址
	private String rainbowUrl;//彩虹带下载地址

	public String getBinUrl()
	{
		return binUrl;
	}

	public void setBinUrl(String binUrl)
	{
		this.binUrl = binUrl;
	}

	public String getGridUrl()
	{
		return gridUrl;
	}

	public void setGridUrl(String gridUrl)
	{
		this.gridUrl = gridUrl;
	}

	public String getStationUrl()
	{
		return stationUrl;
	}

	public void setStationUrl(String stationUrl)
	{
		this.stationUrl = stationUrl;
	}

	public String getRainbowUrl()
	{
		return rainbowUrl;
	}

	public void setRainbowUrl(String rainbowUrl)
	{
		this.rainbowUrl = rainbowUrl;
	}

}
