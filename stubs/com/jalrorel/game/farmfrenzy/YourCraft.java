package com.jalrorel.game.farmfrenzy;

import java.util.Vector;

/**
 * Stand-in for the client of the maker's online score service, which is not rebuilt: nothing is
 * sent anywhere. sendScores() ranks the players' profiles on this device into the score table
 * that Loader.drawMyDial shows (menu 3, dialog 12), and the error code stays 0, whose text is
 * the string "er0".
 */
public final class YourCraft {

	public static int UID = 0;

	public static int nError = 0;

	// long text of dialog 4 (none offline)
	public static Vector dlinTxt = new Vector();
	public static int STROK_FIRST_Y = 0;
	public static int STROK_ON_SCREEN = 0;
	public static int STROK_FIRST_LINE = 0;
	public static boolean STROK_STRELKI = false;

	// score table rows (Stroka)
	public static Vector scoresStr = new Vector();
	public static int SCORES_FIRST_Y = 0;
	public static int SCORES_ON_SCREEN = 0;
	public static int SCORES_FIRST_LINE = 0;
	public static boolean SCORES_STRELKI = false;

	public static int pos_place = 0;
	public static int pos_name = 0;
	public static int pos_scores = 0;

	/**
	 * Ranks the profiles by score, best first, the current player marked; the table of the
	 * no-limit records (game.kakajaTablRec 2) counts the current player's no-limit score. The
	 * window shows dConst.STEP_FOR_SCORES rows, scrolled so the current player is on it.
	 */
	public static boolean sendScores() {
		nError = 0;
		scoresStr = new Vector();
		int n = (game.PROFILE == null) ? 0 : game.PROFILE.length;
		int[] sc = new int[n];
		for (int i = 0; i < n; i++) {
			sc[i] = game.PROFILE[i].scores;
			if ((game.kakajaTablRec == 2) && (i == game.currentProfile)) {
				sc[i] = game.scoresNoLimit;
			}
		}
		boolean[] used = new boolean[n];
		int cur = 0;
		for (int pl = 1; pl <= n; pl++) {
			int best = -1;
			for (int i = 0; i < n; i++) {
				if (!used[i] && ((best == -1) || (sc[i] > sc[best]))) {
					best = i;
				}
			}
			used[best] = true;
			Stroka s = new Stroka();
			s.pl = pl;
			s.nm = game.PROFILE[best].name;
			s.sc = sc[best];
			s.et = (best == game.currentProfile);
			if (s.et) {
				cur = pl - 1;
			}
			scoresStr.addElement(s);
		}

		SCORES_FIRST_Y = dConst.SCORES_Y;
		SCORES_ON_SCREEN = Math.min(n, dConst.STEP_FOR_SCORES);
		SCORES_FIRST_LINE = 0;
		if (cur >= SCORES_ON_SCREEN) {
			SCORES_FIRST_LINE = cur - SCORES_ON_SCREEN + 1;
		}
		SCORES_STRELKI = (n > SCORES_ON_SCREEN);

		int step = dConst.SCORES_STEP;
		pos_place = dConst.SCORES_X + (step << 1);
		pos_name = pos_place + step;
		pos_scores = game.Width - dConst.SCORES_X - (step >> 1);
		return true;
	}
}
