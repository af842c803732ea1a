/*
 * Holds one achievement's title, unlock flag and a 32x32 icon at 4 bytes per pixel; a null icon
 * becomes 4096 bytes of 0xFF.
 */
package com.brarirel.tools.AchievementBoard;

class Achievement
{
	private final int WIDTH = 32;
	private final int HEIGHT = 32;
	
	private final int BBP = 4; // 4 BytesPerPixel
	public byte[] iconData=null;
	public String title=null;
	public boolean isUnlocked=false;
	
	public Achievement(byte[] data, String name)
	{
		iconData = data;
		title = name;
		isUnlocked = false;
		
		if(iconData == null)
		{
			iconData = new byte[WIDTH*HEIGHT*BBP];
			for(int i=0;i<iconData.length;i++)
				iconData[i] = (byte)0xFF;
		}
	}
}
