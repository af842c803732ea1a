/*
 * Overrides unlock so a token goes to GameHall's submitAchievement with the array {"0"}, skipping
 * the base's toast and file record.
 */
package com.brarirel.tools.AchievementBoard;

import com.brarirel.tools.GameHall.GameHall;

public class AchievementBoard  extends AchievementBoardBase
{
	private static final long serialVersionUID = 6510450835776554379L;

	public AchievementBoard(){
		
	}
	
	public void unlock(String token)
	{
		GameHall.getInstance().submitAchievement(token, new String[]{"0"});
	}
}
