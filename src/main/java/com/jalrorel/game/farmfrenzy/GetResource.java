/*
 * Connects the game to Android. It loads saved player profiles and converts older save formats,
 * sets up sounds, fonts and scaling, starts analytics, and shows a blocking dialog for unsupported
 * screens. It also turns the Back and Menu keys into game actions. loadProfile checks its data
 * sources in a fixed order. When a profile list comes from an older source, it writes it back
 * through game.saveProfile and save14 and sets game.vlivali. Almost all state is shared static
 * fields on game, gameMIDlet.Game and YourCraft. init waits until AppCtrl.isLibCanStart is true,
 * may block on the dialog, and then registers the hibernate listener whose saved Bundle
 * hibernateRestore later reads.
 */
package com.jalrorel.game.farmfrenzy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class GetResource {

    /**
     * Application icon, loaded once by init; it stays null if loading throws.
     */
    public static Drawable icon = null;

    /**
     * Name of the record store that holds the current profile list; loadProfile reads it first.
     */
    public static String RSNAME = "farm2222";
    /**
     * Older record store; loadProfile reads it only when RSNAME gives no usable list, then writes
     * the result back with game.saveProfile.
     */
    private static String RSNAME_PROM = "farm23456";

    /**
     * Key codes compared in AndroidkeyPressed and androidProcessKey; any other code is ignored by
     * both.
     */
    private static final int ANDROID_KEY_BACK = 1048560;
    private static final int ANDROID_KEY_MENU = 1048561;

//
    private static final String CONFIGPATH = "/sdcard/JalroRel/FarmFrenzy/";
    /**
     * Suffix added to every file name that loadDataKart reads from CONFIGPATH.
     */
    public static final String CONFIGEXT = ".dat";
    /**
     * Base name of the older profile-list file on external storage, read when FMAR is set.
     */
    private static final String PROFILENAME = "prof";
//

    private static HibernateGame hibernate; //hibernate

	/**
	 * Base64 tables built on the first decodeToStream call and reused afterwards.
	 */
	private static char[] encodeTable;
	private static byte[] decodeTable;
  /**
   * Key/value cache decoded from the "d_prefs" resource on the first lookup; it is never rebuilt
   * after that.
   */
  private static Hashtable secretProperties;

	public static SoundPoolManager soundPool;


    /**
     * Runs in parallel with oggLength: entry i of each array belongs to the same sound. Both have
     * 17 entries, and addSound's index selects one pair.
     */
    private static String[] oggNames = { "/sn/0", "/sn/1", "/sn/2", "/sn/3", "/sn/4",
    	"/sn/5", "/sn/6", "/sn/7", "/sn/8", "/sn/9", "/sn/10",
    	"/sn/11", "/sn/12", "/sn/13", "/sn/14", "/sn/15", "/sn/16" };
  private static int[] oggLength = { 2000, 5000, 500, 2000, 2000, 2000, 2000, 1000, 1000,
    	2000, 2000, 2000, 3000, 3000, 4000, 300, 1500 };

	/**
	 * Creates and enables the pool. An option value of -1 (unset) becomes 0, so sound stays off
	 * until isOption[3] is set to 1.
	 */
	public static final void InitSoundPool(){
		soundPool = new SoundPoolManager(oggNames, oggLength);
		soundPool.setEnabled(true);
		soundPool.init();

		if (game.isOption[3] == -1) {
			game.isOption[3] = 0;
		}
	}

	public static void StopsoundPool() {
		// Null check so this is harmless if InitSoundPool has not run yet.
		if (soundPool != null) {
			soundPool.stopAll();
		}
	}

	/**
	 * Plays only when isOption[3] is exactly 1, and then relies on InitSoundPool having created
	 * soundPool.
	 */
	public static void addSound(int index) {
    	if (game.isOption[3] == 1) {
    		soundPool.play(index);
    	}
	}

	/**
	 * XOR mask passed to StringManager.hexToBytes in initMarketKey and to HCLib.init in
	 * bannerInit.
	 */
	private static int xorp = 0xfc;

	public static final InputStream getResourceAsStream(String resource){
		return AppCtrl.getResourceAsStream(resource);
	}

	/**
	 * Returns TelephonyManager's network operator code (MCC+MNC). Any failure, such as a missing
	 * context, is thrown to the caller.
	 */
	public static final String getSmsc() throws Throwable{
		return ((TelephonyManager)AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE)).
			getNetworkOperator();
	}

    /**
     * Fills game.PROFILE, game.currentProfile and YourCraft.UID from the first usable source. A
     * usable record starts with an int UID, a count byte and a current-index byte, then one byte
     * array per profile, and must be at least 10 bytes long. Without FMAR the order is RSNAME,
     * RSNAME_PROM, "farm12345", and finally one default "PLAYER" profile.
     */
    public static void loadProfile() {
      // When the FMAR property equals 1, the second branch runs, which can also import per-profile
      // files from external storage.
      boolean nado = (StringManager.getProperty("FMAR", 0) == 1) ? true : false;

    	if(nado == false) {
				byte[] data = game.loadData(RSNAME);

				if(data != null && data.length >= 10) {
					DataBuffer db = new DataBuffer(data);

					YourCraft.UID = db.readInt();

					int n = db.readByte();
					game.currentProfile = db.readByte();

					game.PROFILE = new profile[n];

					for(int i = 0; i < game.PROFILE.length; i ++) {
						game.PROFILE[i] = new profile(db.readArray());
					}
				}
				else {
					// RSNAME had no usable list, so the older store is tried with the same layout.
					data = game.loadData(RSNAME_PROM);

					if(data != null && data.length >= 10) {
						DataBuffer db = new DataBuffer(data);

						YourCraft.UID = db.readInt();
						int n = db.readByte();
						game.currentProfile = db.readByte();

						game.PROFILE = new profile[n];
						for(int i = 0; i < game.PROFILE.length; i ++) {
							game.PROFILE[i] = new profile(db.readArray());
						}

						// The imported list is saved in the current store, and vlivali records
						// that an import happened.
						game.saveProfile();
						game.vlivali = true;
					}
					else {
						//profiles20
						data = game.loadData("farm12345");
						boolean est20 = false;

						if (data != null && data.length >= 10) {
							est20 = true;
						}

						// No readable list exists in any store. addProfile makes and saves a
						// single "PLAYER" profile.
						if (data == null || !est20) {
							addProfile("PLAYER", 0);
						} else {
							DataBuffer db = new DataBuffer(data);

							YourCraft.UID = db.readInt();
							int n = db.readByte();
							game.currentProfile = db.readByte();

							game.PROFILE = new profile[n];
							for(int i = 0; i < game.PROFILE.length; i ++) {
								game.PROFILE[i] = new profile(db.readArray());
							}

							game.saveProfile();
							game.vlivali = true;
						}
					}
				}
    	}
    	else {
    	{
	    		// FMAR path: a usable RSNAME list still wins, and then nothing is imported or
	    		// saved.
	    		byte[] data = game.loadData(RSNAME);
	    		boolean lite = false;
		    		boolean est14 = false;
		    		boolean est20 = false;
		    		boolean est21 = false;
	    		boolean est22 = false;

	    		if(data != null && data.length >= 10) {
						DataBuffer db = new DataBuffer(data);

						YourCraft.UID = db.readInt();

						int n = db.readByte();
						game.currentProfile = db.readByte();

						game.PROFILE = new profile[n];

						for(int i = 0; i < game.PROFILE.length; i ++) {
							game.PROFILE[i] = new profile(db.readArray());
						}						
					}
					else {
						// Unlike the length-checked reads above, any non-null RSNAME_PROM data
						// sets est21 here.
						data = game.loadData(RSNAME_PROM);
						if(data != null) {
							est21 = true;
						}

						// Profile list in the older external-file format; est14 marks that it
						// exists.
						byte[] data_old = loadDataKart(PROFILENAME);

						if(data_old != null) {
							est14 = true;
						}

						// RSNAME_PROM is used only when no older file exists. Otherwise est21 is
						// cleared and "farm12345" is read as the partner for merging.
						if (est21 && !est14) {
							DataBuffer db = new DataBuffer(data);

							YourCraft.UID = db.readInt();
							int n = db.readByte();
							game.currentProfile = db.readByte();

							game.PROFILE = new profile[n];
							for(int i = 0; i < game.PROFILE.length; i ++) {
								game.PROFILE[i] = new profile(db.readArray());
							}

							game.saveProfile();
							game.vlivali = true;
						} else {

							est21 = false;
							data = game.loadData("farm12345");
							if (data != null) {
								est20 = true;
							}

						}

						// Decision table. Nothing found gives a default profile. Only est20
						// imports "farm12345". Only est14 converts the external files. Both are
						// merged. After the est21 import above, est14 and est20 are both false and
						// est21 is true, so none of these branches runs.
						if (!est14 && !est20 && !est21 && !est22) {
							addProfile("PLAYER", 0);
						} else
						if (est20 && !est14) {
							DataBuffer db = new DataBuffer(data);

							YourCraft.UID = db.readInt();
							int n = db.readByte();
							game.currentProfile = db.readByte();
							game.PROFILE = new profile[n];

							for(int i = 0; i < game.PROFILE.length; i ++) {
								game.PROFILE[i] = new profile(db.readArray());
							}

							game.saveProfile();
							game.vlivali = true;
						} else
						if (est14 && !est20) {
							try {
								DataBuffer db = new DataBuffer(data_old);

								// The external layout has no UID: count byte, current-index byte,
								// then the profile arrays. The count is capped at KOLVO_PROF, so a
								// file listing 7 profiles under a cap of 5 reads only the first 5.
								// An out-of-range current index becomes 0.
								int n = db.readByte();
	
								if (n > dConst.KOLVO_PROF) {
									n = dConst.KOLVO_PROF;
								}
	
								game.currentProfile = db.readByte();
								if(game.currentProfile >= dConst.KOLVO_PROF) {
									game.currentProfile = 0;
								}
	
								game.PROFILE = new profile[n];
	
								for(int i = 0; i < n; i ++) {
									game.PROFILE[i] = new profile(db.readArray(), true);
								}
	
								// The older format has no UID, so a new one is taken from the
								// clock and masked to a non-negative int.
								YourCraft.UID = (int)(System.currentTimeMillis() & 0x7fffffff);
	
								// For each profile, load14 loads its own save file into the game
								// fields and totals its level scores in scores_old, which is
								// therefore reset first. On success the data is rewritten with
								// save14 and the score kept. On failure a fresh game is saved
								// under that profile's ID.
								for(int i = 0; i < n; i ++) {
									scores_old = 0;
	
									boolean s = false;
	
									try {
										s = load14(game.PROFILE[i].ID, lite);
									}
									catch(Exception e) {
									}
	
									if(s) {
										save14(game.PROFILE[i].ID);
										game.PROFILE[i].scores = scores_old;
									}
									else {
										game.initNewGame();
										save14(game.PROFILE[i].ID);
									}
								}

								game.saveProfile();
							}
							catch(Exception e) {
								game.PROFILE = null;
								addProfile("PLAYER", 0);
								game.saveProfile();
							}

							game.vlivali = true;
						} else
						if (est14 && est20) {
							// Merge: profiles from "farm12345" are read in full, but their stored
							// current index is skipped because a new one is chosen below.
							DataBuffer db = new DataBuffer(data);

							YourCraft.UID = db.readInt();

							int kolvo20 = db.readByte();
							db.readByte();
							profile[] PROFILE20 = new profile[kolvo20];
							for(int i = 0; i < PROFILE20.length; i ++) {
								PROFILE20[i] = new profile(db.readArray());
								}

							int kolvo14;
							profile[] PROFILE14;
							try {
								DataBuffer db1 = new DataBuffer(data_old);
		
								// The external profiles are read and given scores through load14,
								// but nothing is saved until after trimming.
								kolvo14 = db1.readByte();
								db1.readByte();
								PROFILE14 = new profile[kolvo14];

								for(int i = 0; i < PROFILE14.length; i ++) {
									PROFILE14[i] = new profile(db1.readArray(), true);
								}

								for(int i = 0; i < kolvo14; i ++) {
									scores_old = 0;
									boolean s = false;
		
									try {
										s = load14(PROFILE14[i].ID, lite);
									}
									catch(Exception e) {
									}
	
									if(s) {
										PROFILE14[i].scores = scores_old;
									}
								}
							} catch (Exception e) {
								// If reading the external file fails, all its profiles are dropped
								// and only the "farm12345" profiles remain.
								kolvo14 = 0;
								PROFILE14 = null;
							}

							// When the merged total exceeds KOLVO_PROF, the lowest-scoring profile
							// across both lists is removed, once per extra profile. For example, 3
							// + 4 profiles with a cap of 5 gives skoka 2, so two passes. The
							// search starts at PROFILE14[0] and replaces only on a strictly lower
							// score, so a tie removes an external-file profile.
							if (kolvo20 + kolvo14 > dConst.KOLVO_PROF) {
								int skoka = kolvo20 + kolvo14 - dConst.KOLVO_PROF;
								for (int mm=0; mm<skoka; mm++) {
									int min = 0;
									int nomMin = 0;
									int gde = 0;

									if (kolvo14 > 0) {
										min = PROFILE14[0].scores;
										gde = 14;
									} else {
										min = PROFILE20[0].scores;
										gde = 20;
									}

									for (int nn=0; nn<kolvo14; nn++) {
										if (PROFILE14[nn].scores < min) {
											min = PROFILE14[nn].scores;
											nomMin = nn;
											gde = 14;
										}
									}

									for (int nn=0; nn<kolvo20; nn++) {
										if (PROFILE20[nn].scores < min) {
											min = PROFILE20[nn].scores;
											nomMin = nn;
											gde = 20;
										}
									}
									
									// When a count reaches 0 the array is not shrunk. Every later
									// loop is bounded by kolvo14 or kolvo20, not by the array
									// length, so the leftover entry is never read.
									if (gde == 14) {
										kolvo14--;
										if (kolvo14 > 0) {
											profile[] temp = new profile[ PROFILE14.length -1 ];
	
											int k =0;
											for (int kk=0; kk<PROFILE14.length; kk++) {
												if (kk != nomMin) {
													temp[k++] = PROFILE14[kk]; 
												}
											}
											
											PROFILE14 = temp;
										}
									} else {
										kolvo20--;
										if (kolvo20 > 0) {
											profile[] temp = new profile[ PROFILE20.length -1 ];
	
											int k =0;
											for (int kk=0; kk<PROFILE20.length; kk++) {
												if (kk != nomMin) {
													temp[k++] = PROFILE20[kk]; 
												}
											}
											
											PROFILE20 = temp;
										}
									}
								}
							}

							// Merged order: "farm12345" profiles first, then external-file
							// profiles, so old profiles start at index kolvo20.
							game.PROFILE = new profile[kolvo20 + kolvo14];

							int k = 0;
							for (int n1=0; n1<kolvo20; n1++) {
								game.PROFILE[k++] = PROFILE20[n1];
							}

							for (int n1=0; n1<kolvo14; n1++) {
								game.PROFILE[k++] = PROFILE14[n1];
							}

							// The current profile becomes the external-file profile with the
							// highest score, but only if it is strictly higher than PROFILE[0];
							// otherwise it stays 0.
							game.currentProfile = 0;
							int max = game.PROFILE[0].scores;

							// Each external profile's save file is loaded again and rewritten with
							// save14 (or a new game is saved), because the earlier load14 calls
							// left only the last one in the game fields.
							for (int i = 0 + kolvo20; i < kolvo20+kolvo14; i++) {
								boolean s = false;

								try {
									s = load14(game.PROFILE[i].ID, lite);
								}
								catch(Exception e) {
								}

								if(s) {
									save14(game.PROFILE[i].ID);
								}
								else {
									game.initNewGame();
									save14(game.PROFILE[i].ID);
								}

								if (max < game.PROFILE[i].scores) {
									game.currentProfile = i;
									max = game.PROFILE[i].scores;
								}
							}

							game.saveProfile();

							game.vlivali = true;
						}
					}
	    		}
    	}
    }

	/**
	 * Running total of synthesized level scores. load14 adds to it; callers reset it before each
	 * call and read it afterwards.
	 */
	private static int scores_old = 0;

	/**
	 * Reads the save file named by name (with "lite" appended when isLite is true) into the game's
	 * option, level, shop and statistic fields. It returns false, leaving those fields unchanged,
	 * when the file is missing or shorter than 10 bytes.
	 */
	private static boolean load14(String name, boolean isLite) {
		boolean z;

		byte[] data = loadDataKart(isLite ? (name + "lite") : name);

		if(data != null && data.length >= 10) {
			DataBuffer db = new DataBuffer(data);

			game.isOption = db.readArray();

			// In the older format these three options are stored inverted: 0 becomes 1 and any
			// other value becomes 0.
			game.isOption[0] = (byte) (game.isOption[0] == 0 ? 1 : 0);
			game.isOption[1] = (byte) (game.isOption[1] == 0 ? 1 : 0);
			game.isOption[3] = (byte) (game.isOption[3] == 0 ? 1 : 0);

			// Converts the old numbering of option 2 to the current one. For example, old 0
			// becomes 6, old 5 becomes 2 and old 6 becomes 8; values outside 0..9 become 0.
			if(game.isOption[2] == 0) {
				game.isOption[2] = 6;
			}
			else if(game.isOption[2] == 1) {
				game.isOption[2] = 0;
			}
			else if(game.isOption[2] == 2) {
				game.isOption[2] = 1;
			}
			else if(game.isOption[2] == 3) {
				game.isOption[2] = 3;
			}
			else if(game.isOption[2] == 4) {
				game.isOption[2] = 4;
			}
			else if(game.isOption[2] == 5) {
				game.isOption[2] = 2;
			}
			else if(game.isOption[2] == 6) {
				game.isOption[2] = 8;
			}
			else if(game.isOption[2] == 7) {
				game.isOption[2] = 7;
			}
			else if(game.isOption[2] == 8) {
				game.isOption[2] = 5;
			}
			else if(game.isOption[2] == 9) {
				game.isOption[2] = 9;
			}
			else {
				game.isOption[2] = 0;
			}

			game.levelState = db.readArray();

			// The older format stores no scores, so each level's score is built from its state.
			// delta is one twentieth of the gap between balans columns 21 and 19, in thousands.
			// With 60 and 100, delta = (100000-60000)/20 = 2000, and state 3 gives
			// 1000+2000+getRandom(1000). Levels past the stored states, and states other than 0 to
			// 3, stay 0.
			game.levelScore = new int[ 72 ];

			for(int ii = 0; ii < game.LEVELS; ii ++) {
				int timeGold = game.balans[ii][19] * 1000;
				int delta = (game.balans[ii][21] * 1000 - timeGold) / 20;

				if(ii >= game.levelState.length) {
					game.levelScore[ii] = 0;
				}
				else {
					if(game.levelState[ii] == 0) {
						game.levelScore[ii] = 0;
					}
					else if(game.levelState[ii] == 1) {
						game.levelScore[ii] = 1000;
					}
					else if(game.levelState[ii] == 2) {
						game.levelScore[ii] = 1000 + game.getRandom(delta);
					}
					else if(game.levelState[ii] == 3) {
						game.levelScore[ii] = 1000 + delta + game.getRandom((delta >> 1));
					}
				}

				scores_old += game.levelScore[ii];
			}

			// The remaining fields are read in the same order save14 writes them. The only
			// difference is that the older format has no levelScore block after levelState.
			game.awardGame = db.readArray();
			game.lessons = db.readArray();
			game.accessVIP = db.readArray();
			game.chooseVIP = db.readArray();
			game.bankGame = db.readInt();
			game.moneyGame = db.readInt();
			game.cardVIP = db.readIntArray();
			game.infoLevel = db.readIntArray();

			for(int i = 0; i < 10; i ++) {
				game.shopInfo[i] = db.readArray();
			}

			game.fullStatistic = db.readIntArray();

			game.gameData = null;
			game.gameData = db.readArray();
			
			// If the saved in-progress level cannot be converted, only that level is dropped; the
			// rest of the load still succeeds.
			try {
				if(game.gameData != null) {
					game.gameData = convertGameData(game.gameData);
				}
			}
			catch(Exception e) {
				game.gameData = null;
			}

			z = true;
		}
		else {
			z = false;
		}

		return z;
	}

	/**
	 * Rewrites an older in-progress level snapshot into the current layout. The scalar fields are
	 * copied, two false flags are added after isTip, and the animation and object tables are
	 * repacked so that only non-null entries are counted and written. Any read error or
	 * out-of-range index throws, and load14 handles that by clearing gameData.
	 */
	private static byte[] convertGameData(byte[] data) {
		DataBuffer db = new DataBuffer(data);

		int level_ = db.read();
		int minSort_ = db.read();
		int levelCage_ = db.read();
		int money_ = db.readInt();
		int timeGold_ = db.readInt();
		int timeSilver_ = db.readInt();
		int isEndGame_ = db.readByte();
		boolean isDrawSale_ = db.readBoolean();
		boolean isGetBear_ = db.readBoolean();
		boolean isGetProduct_ = db.readBoolean();
		boolean isTip_ = db.readBoolean();

		int n = db.read();
		// Each row of 6 is replaced by the array readIntArray returns, so the stored length is
		// what counts.
		int[][] target_ = new int[n][ 6 ];
		for(int i = 0; i < n; i ++) {
			target_[i] = db.readIntArray();
		}

		long currentTime_ = db.readLong();
		long oldTime_ = db.readLong();

		n = db.read();
		int[][] bearTime_ = new int[n][ 2 ];
		for(int i = 0; i < n; i ++) {
			bearTime_[i] = db.readIntArray();
		}

		int[] moneyPlus_ = db.readIntArray();

		int[] statGame_ = db.readIntArray();

		int[] area_ = db.readIntArray();

		short[] animFinal_ = db.readShortArray();

		n = db.read();
		int[][] posArray_ = new int[n][];
		for(int i = 0; i < n; i ++) {
			posArray_[i] = db.readIntArray();
		}

		n = db.read();
		// The animation table has 30 slots; a stored count above 30 throws.
		int[][] anim_ = new int[ 30 ][];
		for(int i = 0; i < n; i ++) {
			anim_[i] = db.readIntArray();
		}

		int[] placeHouse_ = db.readIntArray();

		// Objects are rebuilt into a 100-slot table. Byte 11 selects the class and byte 0 the
		// slot. A later entry for the same slot overwrites the earlier one, and type values
		// outside 0..9 are dropped.
		objFarm[] obj_ = new objFarm[100];
		n = db.read();
		for(int i = 0; i < n; i ++) {
			byte[] t = db.readArray();

			if(t != null) {
				if(t[11] == 0) {
					obj_[ t[0] ] = new house(t);
				}
				else if(t[11] == 1) {
					obj_[ t[0] ] = new animal(t);
				}
				else if(t[11] == 2) {
					obj_[ t[0] ] = new product(t);
				}
				else if(t[11] == 3) {
					obj_[ t[0] ] = new store(t);
				}
				else if(t[11] == 4) {
					obj_[ t[0] ] = new upgrade(t);
				}
				else if(t[11] == 5) {
					obj_[ t[0] ] = new well(t);
				}
				else if(t[11] == 6) {
					obj_[ t[0] ] = new car(t);
				}
				else if(t[11] == 7) {
					obj_[ t[0] ] = new grass(t);
				}
				else if(t[11] == 8) {
					obj_[ t[0] ] = new newAnimal(t);
				}
				else if(t[11] == 9) {
					obj_[ t[0] ] = new animalExt(t);
				}
			}
		}

		// 6494 is only the starting buffer size for the rewritten snapshot.
		DataBuffer db1 = new DataBuffer(6494);

		db1.write((byte)level_);
		db1.write((byte)minSort_);
		db1.write((byte)levelCage_);
		db1.write(money_);
		db1.write(timeGold_);
		db1.write(timeSilver_);
		db1.write((byte)isEndGame_);
		db1.write(isDrawSale_);
		db1.write(isGetBear_);
		db1.write(isGetProduct_);
		db1.write(isTip_);
		// isBuyBear, isAnimalDeath: the current layout keeps them, the converted one has none
		db1.write(false);
		db1.write(false);

		db1.write((byte)target_.length);
		for(int i = 0; i < target_.length; i ++) {
			db1.write(target_[i]);
		}

		db1.write(currentTime_);
		db1.write(oldTime_);

		db1.write((byte)bearTime_.length);
		for(int i = 0; i < bearTime_.length; i ++) {
			db1.write(bearTime_[i]);
		}

		db1.write(moneyPlus_);

		db1.write(statGame_);

		db1.write(area_);

		db1.write(animFinal_);

		db1.write((byte)posArray_.length);
		for(int i = 0; i < posArray_.length; i ++) {
			db1.write(posArray_[i]);
		}

		// Only non-null animation entries are counted and written, so the rewritten count matches
		// the entries that follow it.
		int kan = 0;
		for(int i = 0; i < anim_.length; i ++) {
			if(anim_[i] != null) {
				kan ++;
			}
		}

		db1.write((byte)kan);
		for(int i = 0; i < anim_.length; i ++) {
			if(anim_[i] != null) {
				db1.write(anim_[i]);
			}
		}

		db1.write(placeHouse_);

		kan = 0;
		for(int i = 0; i < obj_.length; i ++) {
			if(obj_[i] != null) {
				kan ++;
			}
		}

		db1.write((byte)kan);
		for(int i = 0; i < obj_.length; i ++) {
			if(obj_[i] != null) {
				db1.write(obj_[i].getInfo());
			}
		}

		return db1.getData();
	}

    /**
     * Reads name plus ".dat" from the external-storage directory, or returns null when the file
     * cannot be read.
     */
    private static byte[] loadDataKart(String name) {
    	return readFile(CONFIGPATH, name + CONFIGEXT);
    }

	/**
	 * XORs the data with the bytes of the device ID, repeating the key. Key byte i % keyLength is
	 * used, so with a 16-byte key, data byte 16 uses key byte 0. Applying it twice restores the
	 * input. It returns null for null input or input shorter than 10 bytes.
	 */
	public static byte[] unprotectData(byte[] data) {
		byte[] tmp = null;

		if (data != null && data.length >= 10) {
			String key = getDeviceID();
			if (key != null) {

				int l = data.length;
				tmp = new byte[l];

				int ptr = 0;
				byte[] keyData = key.getBytes();
				int kl = keyData.length;
				for (int i=0; i<l; i++) {
					byte b = data[i];
					byte k = keyData[ptr++];
					tmp[i] = (byte)(b ^ k);
					if (ptr >= kl) {
						ptr = 0;
					}
				}
			}
		}

		return tmp;
	}

	/**
	 * Returns Settings.Secure.ANDROID_ID, or a fixed fallback string when that is null or empty,
	 * so protected data is tied to the device.
	 */
	private static String getDeviceID() {
	    String deviceID = (String) Settings.Secure.getString(AppCtrl.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    if (deviceID == null || deviceID.length() == 0) {
	    	deviceID = "saratov";
	    }
    	return deviceID;
	}

    /**
     * Returns the whole file, using a buffer sized by available() and filled with one read call,
     * or null after any exception such as a missing file. The stream is always closed.
     */
    private static byte[] readFile(String path, String name) {

        byte[] d = null;

        FileInputStream is = null;
        try {
            File f = new File(path, name);

            is = new FileInputStream(f);
            d = new byte[is.available()];
            is.read(d);

        } catch(Exception err) {
        } finally {
	        if (is != null) {
    	        try {
    		        is.close();
        	    } catch (IOException ex) {
	            }
        	}
        }

        return d;
    }

    /**
     * The first profile gets a new UID and index 0. Later profiles are appended. The outgoing
     * profile's game is saved before currentProfile changes, because initNewGame then resets the
     * shared game state for the new profile. Both the list and the new profile's game are saved at
     * the end.
     */
    public static void addProfile(String name, int sex) {
    	if(game.PROFILE == null) {
			YourCraft.UID = (int)(System.currentTimeMillis() & 0x7fffffff);
			game.PROFILE = new profile[1];
			game.PROFILE[0] = new profile(name, sex);
			game.currentProfile = 0;

			game.initNewGame();
		}
    	else {
			int n = game.PROFILE.length;
			profile[] temp = new profile[n + 1];
			for(int i = 0; i < game.PROFILE.length; i ++) {
				temp[i] = game.PROFILE[i];
			}
			temp[n] = new profile(name, sex);
			game.PROFILE = temp;

			game.save();
      			game.saveNolimit();

			game.currentProfile = n;

			game.initNewGame();
		}

		game.saveProfile();

		game.save();
      		game.saveNolimit();
    }


	/**
	 * Writes every progress field of the current game, in a fixed order, under name; load14 reads
	 * the same order. 6960 is only the starting buffer size.
	 */
	public static void save14(String name) {
		DataBuffer db = new DataBuffer( 6960 );
		db.write(game.isOption);
		db.write(game.levelState);
		db.write(game.levelScore);
		db.write(game.awardGame);
		db.write(game.lessons);
		db.write(game.accessVIP);
		db.write(game.chooseVIP);
		db.write(game.bankGame);
		db.write(game.moneyGame);
		db.write(game.cardVIP);
		db.write(game.infoLevel);
		for(int i = 0; i < 10; i ++) {
			db.write(game.shopInfo[i]);
		}

		db.write(game.fullStatistic);

		db.write(game.gameData);

		game.saveData(name, db.getData());
	}

	/**
	 * Loads the icon once, waits for the library, shows the blocking incompatibility dialog when
	 * AppCtrl.resourceIndex is -1, and only then registers the hibernate listener.
	 */
	public static void init() {
		if (icon == null) {
			try {
				PackageManager pm = AppCtrl.context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(AppCtrl.context.getPackageName(), 0);
				icon = pi.applicationInfo.loadIcon(pm);
			} catch (Throwable th) {
				icon = null;
				th.printStackTrace();
			}
		}

		// Polls every 30 ms; an interrupted sleep is ignored and polling simply continues.
		while(!AppCtrl.isLibCanStart()) {
			try {
				Thread.sleep(30);
			}
			catch(Exception e) {
			}
		}

		// unsupported screen resolution
		if (AppCtrl.resourceIndex == -1) {
			try {
				messageBox();
			}
			catch(Exception e) {
			}
		}

		hibernateInit();
  	}

	/**
	 * Shared between the calling thread and the dialog thread. They are volatile so the sleep
	 * loops in messageBox and closeMessageBox see the other thread's writes.
	 */
	private static volatile boolean bMessageBoxWait = true;
	private static volatile AlertDialog adMessageBox = null;
	private static volatile Handler handlerMessageBox = null;
	private static volatile Object oSynch = new Object();

	private static final int MSG_EXIT_SIZE = 1;

	/**
	 * Cancels the dialog, waits until it is hidden, asks its looper to quit, then waits until the
	 * dialog thread clears adMessageBox after Looper.loop returns.
	 */
	public static void closeMessageBox() {
		adMessageBox.cancel();

		while(adMessageBox.isShowing()) {
			SystemClock.sleep(20);
		}

		quitLooper(handlerMessageBox);

		while(adMessageBox != null) {
			SystemClock.sleep(20);
		}

	}

	/**
	 * Sends MSG_EXIT_SIZE to the handler. Its handleMessage quits that handler's looper, which
	 * ends the dialog thread's message loop.
	 */
	private static void quitLooper(Handler handler) {
		Message msg = new Message();
		msg.what = MSG_EXIT_SIZE;
		Messenger messenger = new Messenger(handler);
		try {
			messenger.send(msg);
		}
		catch(RemoteException e) {
		}
	}

	/**
	 * Shows the dialog on a new thread with its own Looper and blocks the caller, in 20 ms sleeps,
	 * until that thread's loop ends. Any dialog already open is closed first.
	 */
	public static void messageBox() {
		if(adMessageBox != null) {
			closeMessageBox();
		}

		synchronized(oSynch) {
			new Thread() {
				public void run() {
			  		Looper.prepare();

			  		// If no looper could be attached, the thread ends before the dialog is
			  		// created.
			  		if(Looper.myLooper() == null) {
			  			return;
		  			}

			  		handlerMessageBox = new Handler() {
			  			@Override
			  			public void handleMessage(Message msg) {
			  				if(msg.what == MSG_EXIT_SIZE) {
			  					getLooper().quit();
				  			}
			  			}
			  		};

					AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
					// This listener consumes every key, and setCancelable(false) is also set, so
					// only the OK button can dismiss the dialog.
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					    	return true;
				    	}
			    	});

               				builder.setTitle("We are really sorry");
					builder.setMessage(
                				Html.fromHtml("Your device (screen resolution " + AppCtrl.WIDTHPIXELS +
				    			"x" + AppCtrl.HEIGHTPIXELS + ") is not compatible with this game. Please, " +
								"cancel your purchase or contact us at support@company.example."));

					builder.setNegativeButton("OK",
				    	new DialogInterface.OnClickListener() {
					    	// Runs on the dialog thread itself. It does what closeMessageBox does,
					    	// but without the final wait, because that wait would block the loop
					    	// it needs to end.
					    	public void onClick(DialogInterface dialog, int id) {
				    			adMessageBox.cancel();
				    			while(adMessageBox.isShowing()) {
									SystemClock.sleep(20);
							    }
						    	quitLooper(handlerMessageBox);
				    		}
				    	}
                		);

					adMessageBox = builder.create();
					adMessageBox.setCancelable(false);
			  		adMessageBox.show();

					// Blocks until quitLooper is called. Then the shared fields are cleared and
					// bMessageBoxWait releases the caller.
					Looper.loop();

					adMessageBox = null;
			  		handlerMessageBox = null;

			  		bMessageBoxWait = false;

					return;
				}
			}.start();
		}

		while(bMessageBoxWait) {
			SystemClock.sleep(20);
		}
	}

	/**
	 * On the first call, the first line of the "d_prefs" resource is decoded with mask '1' into
	 * pairs of UTF strings. A missing resource or a decode error leaves whatever pairs were read
	 * so far. sDefaultValue is returned for any key not in the table.
	 */
	public static String getFromSectetJadProperty(String sKey, String sDefaultValue) {
		if (secretProperties == null) {
			secretProperties = new Hashtable();
			String appProperty = null;
			InputStream stream = AppCtrl.getResourceAsStream("d_prefs");
			if (stream != null) {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(stream));
					appProperty = in.readLine();
				} catch (IOException ioe) {
				}
			}

			if (appProperty != null) {
				try {
					DataInputStream is = decodeToStream(appProperty, (byte)'1');
					while(is.available() > 0) {
						String key = is.readUTF();
						String value = is.readUTF();
						secretProperties.put(key, value);
					}
					is.close();
				} catch (Exception ex) {
				}
			}
		}

		String s = (String)secretProperties.get(sKey);
		if (s == null) {
			s = sDefaultValue;
		}

		return s;
	}

	/**
	 * Decodes standard Base64 with its own tables, then undoes a chained XOR. The first byte is
	 * XORed with mask, and each later byte with the previous still-encoded byte. For example,
	 * bytes 0x10, 0x20 with mask 0x31 give 0x21, then 0x10^0x20 = 0x30.
	 */
	private static DataInputStream decodeToStream(String s, byte mask) {
		int i;
		if (decodeTable == null) {
			encodeTable = new char[64];
			decodeTable = new byte[128];
			int n = 0;
			for (char c = 'A'; c <= 'Z'; c++) {
				encodeTable[n++] = c;
			}
			for (char c = 'a'; c <= 'z'; c++) {
				encodeTable[n++] = c;
			}
			for (char c = '0'; c <= '9'; c++) {
				encodeTable[n++] = c;
			}
			encodeTable[n++] = '+';
			encodeTable[n++] = '/';
			n=0;
			for (i=0; i<64; i++) {
				decodeTable[(int)encodeTable[i]] = (byte)n++;
			}
		}

		char[] encoded = s.toCharArray();

		int encLen = encoded.length;
		// Trailing '=' is removed before sizing: 4 remaining characters give 3 bytes, and 6 give
		// 6*3/4 = 4 bytes.
		for (; encLen>0 && encoded[encLen - 1] == '='; encLen--);

		int outLen = (encLen * (int)3) / (int)4;
		byte[] output = new byte[outLen];
		int inPos = 0;
		int outPos = 0;
		while (inPos < encLen) {
			int c0 = encoded[inPos++];
			int c1 = encoded[inPos++];
			// A short final group is padded with 'A', whose value is 0. The outPos < outLen checks
			// stop those padding bits from being written as extra bytes.
			int c2 = inPos < encLen ? encoded[inPos++] : 'A';
			int c3 = inPos < encLen ? encoded[inPos++] : 'A';
			int b0 = decodeTable[c0];
			int b1 = decodeTable[c1];
			int b2 = decodeTable[c2];
			int b3 = decodeTable[c3];
			// Rejoins four 6-bit values into three bytes: 6+2, 4+4 and 2+6 bits.
			b0 = (b0 << 2) | (b1 >>> 4);
			b1 = ((b1 & 0xF) << 4) | (b2 >>> 2);
			b2 = ((b2 & 0x3) << 6) | b3;
			output[outPos++] = (byte)b0;
			if (outPos < outLen) {
				output[outPos++] = (byte)b1;
			}
			if (outPos < outLen) {
				output[outPos++] = (byte)b2;
			}
		}

		byte seed = mask;
		for(i=0; i<outLen; i++){
			byte b = output[i];
    		output[i] = (byte)(seed ^ b);
    		seed = b;
    	}

    return new DataInputStream(new ByteArrayInputStream(output));
	}
	// rap ==================================================

	public static boolean EtoRap() {
		return (game.Width > AppCtrl.WIDTHPIXELS || game.Height > AppCtrl.HEIGHTPIXELS);
	}

	/**
	 * Sets the flag and asks GraphicsOGL to rebuild its frame on the next pass; fromRap clears it
	 * the same way.
	 */
	public static void toRap() {
		GraphicsOGL.etoRap = true;
		GraphicsOGL.bFrameReInit = true;
	 }

	public static void fromRap() {
		GraphicsOGL.etoRap = false;
		GraphicsOGL.bFrameReInit = true;
	 }

  /**
   * Scales a point about the centre of a dx by dy box: add half the size, scale, subtract half
   * again. With x 10, dx 20 and scaleX 2: (10+10)*2-10 = 30.
   */
  public static int[] ScaleRect(int[] ret, int dx, int dy){
  	int[] ret_ = new int[2];

	  int dx2 = dx >> 1;
	  int dy2 = dy >> 1;

  	ret_[0] = (int) ((ret[0] + dx2) * AppCtrl.scaleX - dx2);
  	ret_[1] = (int) ((ret[1] + dy2) * AppCtrl.scaleY - dy2);

	  return ret_;
  }

  /**
   * Copies the wT by hT region at xT,yT of img to xS,yS, with transform 0 and anchor 0.
   */
  public static void drawImage(Graphics g, Image img, int xT, int yT, int wT, int hT,
  	int xS, int yS){
  	g.drawRegion(img, xT, yT, wT, hT, 0, xS, yS, 0);
  }

  /**
   * Maps a screen position back to game space by dividing by the scale; for example, 300 at scaleX
   * 1.5 gives 200.
   */
  public static int getScaledPosX(int x){
  	return (int) (x / AppCtrl.scaleX);
  }

  public static int getScaledPosY(int y){
  	return (int) (y / AppCtrl.scaleY);
  }


  public static void getFont(){

  	// Image fonts are used for ILANG values below 9.
  	game.IMAGE_FONT = (StringManager.getProperty("ILANG", 0) < 9);

  	// In HD mode with needDefFont set, five fonts load with explicit arguments. Otherwise every
  	// slot of imgFnt loads from "/f<i>/" with default settings.
  	if(dConst.HD && game.needDefFont){
  		game.imgFnt[0] = new ImageFont();
  		game.imgFnt[0].init(gameMIDlet.instance, "/f0/", true, 0xffffff, 0);
  		game.imgFnt[1] = new ImageFont();
  		game.imgFnt[1].init(gameMIDlet.instance, "/f1/", true, 0xffffff, 0);
  		game.imgFnt[2] = new ImageFont();
  		game.imgFnt[2].init(gameMIDlet.instance, "/f2/", false, 0, 0);
  		game.imgFnt[3] = new ImageFont();
  		game.imgFnt[3].init(gameMIDlet.instance, "/f3/", true, 0xff, 0);
  		game.imgFnt[4] = new ImageFont();
  		game.imgFnt[4].init(gameMIDlet.instance, "/f4/", false, 0, 0);

  	}
  	else{
  		for(int i = 0; i < game.imgFnt.length; i ++){
  			game.imgFnt[i] = new ImageFont();
  			game.imgFnt[i].init(gameMIDlet.instance, "/f" + i + "/");
  		}
  	}
  }

	public static void reCreateScale(){
		AppCtrl.reCreateScale();
	}

	public static void initMarketKey() {
		// The key is decoded from hex with the xorp mask only when GPBPK is longer than 2
		// characters. The default "1", or any short value, clears AM_KEY.
		String tmp = StringManager.getProperty("GPBPK", "1");

		if (tmp.length() > 2) {
			String tmp1 = new String(StringManager.hexToBytes(tmp, xorp, false));
			Utils.AM_KEY = tmp1;
		}
		else {
			Utils.AM_KEY = null;
		}
	}

	public static void bannerDeinit() {
  	    AppCtrl.appcontrol.analit.destroy();
	}

	public static void bannerInit() {
		// Passes the game, provider and port IDs and the version to HCLib with xorp. Analytics
		// gets the ENABLE_PROP flag, whether WJ equals "1", and URL_PROP with DEFAULT_URL as its
		// fallback.
		HCLib.init(
      StringManager.getProperty("gameID", 0),
      StringManager.getProperty("provID", 0),
      StringManager.getProperty("PORT_ID", 0),
       gameMIDlet.strVersion,
       StringManager.getProperty("langID"),
       xorp);

		AppCtrl.appcontrol.analit.init(
 		StringManager.getProperty("ENABLE_PROP", false),
 		((StringManager.getProperty("WJ")).equals("1")),
 		StringManager.getProperty("URL_PROP", new String(DEFAULT_URL))
  	);
	}

	/**
	 * Default for URL_PROP, turned into a String with the platform charset in bannerInit.
	 */
	private static final byte DEFAULT_URL[] =
		{0x68,0x74,0x74,0x70,0x3a,0x2f,0x2f,0x67,0x61,0x6d,
		0x65,0x73,0x74,0x61,0x74,0x73,0x2e,0x68,0x65,0x72,
		0x6f,0x63,0x72,0x61,0x66,0x74,0x2e,0x63,0x6f,0x6d,
		0x2f,0x67,0x61,0x6d,0x65,0x5f,0x65,0x76,0x65,0x6e,
		0x74,0x2f};

///hibernate==========================================================================

	private static class HibernateGame implements Application.HibernateListener{
		/**
		 * Holds a copy of the Bundle passed to restore. needRestore is set only when that Bundle
		 * is non-null, so savedState is never null while needRestore is true.
		 */
		Bundle savedState;
		public boolean needRestore = false;

		HibernateGame(){
		}

		public void restore(Bundle state) {
			if (state != null) {
				needRestore = true;
				savedState = new Bundle(state);
			}
		}

		public void save(Bundle outState) {
			GetResource.hibernateSave(outState);
		}

		public void clear(){
			needRestore = false;
			savedState = null;
		}
  	}

	public static void hibernateInit() {
			hibernate = new HibernateGame();
			Application.hibernateListenerSet(hibernate);
	}

	/**
	 * Marks the state for restoring only in mode 1 when social networks are enabled and a FarmSim
	 * exists. It then saves the running game and records where to return: 3 for the no-limit game,
	 * 2 for a regular level.
	 */
	private static void hibernateSave(Bundle outState){
		final String NEED_RESTORE = "need_restore";
		final String LINK_TO = "otkuda";

		boolean needRestore = false;

		if (SocialNetworks.isInit() && game.mode == 7) {
		}

		if (SocialNetworks.isEnable() && game.mode == 1 && gameMIDlet.Game.FarmSim != null) {
			needRestore = true;
		}

		outState.putBoolean(NEED_RESTORE, needRestore);
		if (needRestore) {
			gameMIDlet.Game.savedGame();

			if (game.mode == 7) {
			}

			if (game.isNowStartNolimit) {
				outState.putInt(LINK_TO, 3);
			} else {
				outState.putInt(LINK_TO, 2);
			}
		}
	}

	/**
	 * Returns true only after re-entering a regular level (2) or the no-limit game (3). A stored 1
	 * is treated like a missing value. Every other case clears the saved state and returns false.
	 */
	public static boolean hibernateRestore(){
		final String NEED_RESTORE = "need_restore";
		final String LINK_TO = "otkuda";

		boolean result = false;
		if (hibernate != null && hibernate.needRestore) {
			Bundle b = hibernate.savedState;
			if (b.getBoolean(NEED_RESTORE, false)) {
				int otkuda = b.getInt(LINK_TO, -1);
				if (otkuda == 1) {
					otkuda = -1;
				}
				if (otkuda == 2) {
					// INGAME
					game.proSound = false;
					SoundManager.SoundIsOn = (game.isOption[0] == 1) ? true : false;
					game.myDialNew = false;
					farmSim.vMenu = true;
					gameMIDlet.Game.initLevel(-1, false);
					hibernate.clear();

					return true;

				}
				if (otkuda == 3) {
					// NOLIMIT
					game.proSound = false;
					SoundManager.SoundIsOn = (game.isOption[0] == 1) ? true : false;
					game.myDialNew = false;
					gameMIDlet.Game.startNolimit();
					hibernate.clear();

					return true;

				}
				hibernate.clear();
			}
		}

		return result;
	}

  //--------------------

	public static void resizeFont() {
      Font.resizeFont(12, 18, 20);
	}

	/**
	 * Stores the key code only for Back and Menu; other codes leave keyCode unchanged.
	 */
	public static void AndroidkeyPressed(int k) {

		switch (k) {
			case ANDROID_KEY_MENU:
				gameMIDlet.Game.keyCode = k;
				break;
			case ANDROID_KEY_BACK :
				gameMIDlet.Game.keyCode = k;
				break;
		}
	}

	/**
	 * Each Back press closes one layer. The overlay flags are checked first, then the active
	 * screen's own states in a fixed priority order, and each handled case returns so later checks
	 * do not also act on the same press. Nothing happens while game.konec or game.nepause is set.
	 */
	public static void androidProcessKey(int k) {

		if (game.konec || game.nepause) {
			return;
		}

		// Clears any touch highlight before the key is handled.
		game.touch_flashDown = -1;
		game.touch_flash = -1;

		if (game.pokaNet && k == ANDROID_KEY_BACK) {
			game.pokaNet = false;
			return;
		}

		if (game.isAMmess && k == ANDROID_KEY_BACK) {
			game.isAMmess = false;
			game.strAMmess = null;
			return;
		}

		if (game.isKeyboard && k == ANDROID_KEY_BACK && game.isRepeetedProfile == -1) {
			game.posSymbol = -1;
			game.isKeyboard = false;

			return;
		}

		// game mode ========================================================================
		if(game.mode == 1) {
			if (k == ANDROID_KEY_BACK) {
				// isMenuGame ===================
				if(gameMIDlet.Game.FarmSim.isMenuGame) {
					game.sound(game.soundGame + 4, true);
					gameMIDlet.Game.FarmSim.isMenuGame = false;
					gameMIDlet.Game.FarmSim.pause(false);

					return;
				}
				// isDrawSale ===================
				else if (gameMIDlet.Game.FarmSim.isDrawSale) {
					gameMIDlet.Game.FarmSim.isDrawSale = false;
					gameMIDlet.Game.FarmSim.pause(false);
					((car) gameMIDlet.Game.FarmSim.obj[4]).render[4] = 0;

					return;
				}
				// isPay ===================
				else if (game.isPay != -1) {				
					game.isPay = -1;
					gameMIDlet.Game.ImgBuffer = null;
					gameMIDlet.Game.FarmSim.pause(false);

					return;
				}
				// isInfoStart ===================
				else if (gameMIDlet.Game.FarmSim.isInfoStart) {
					gameMIDlet.Game.FarmSim.startGame();

					return;
				}
				// myDialGame ===================
				else if (game.myDialGame) {
					// Dialog steps for Back: 1, 3, 4, 5 and 8 leave the dialog. Step 2 submits
					// scores and moves to 3, step 6 resumes play, and step 7 moves to 8.
					switch(game.iMyDialGame) {
						case 1:
						case 3:
						case 4:
						case 5:
						case 8:
							if(game.isNowStartNolimit) {
								gameMIDlet.Game.FarmSim = null;
								game.isNowStartNolimit = false;
								game.myDialGame = false;
								game.iMyDialGame = -1;
						     gameMIDlet.Game.toMenu(0);
							}
							else {
								gameMIDlet.Game.posle_otprav_record();
							}
							break;

						case 2:
							YourCraft.sendScores();
							game.iMyDialGame = 3;
				 			break;

						case 6:
							gameMIDlet.Game.FarmSim.pause(false);
							game.myDialGame = false;
							game.iMyDialGame = -1;
							break;

						case 7:
							game.iMyDialGame = 8;
							break;
					}

					return;
				}
				// isEndGame ===================
				else if (gameMIDlet.Game.FarmSim.isEndGame == 0) {
					// While isEndGame is 0, the saved snapshot of whichever mode is running is
					// cleared and saved, and the game is sent to the map.
					game.soundStop();
					game.nadoSound = false;

			        if(game.isNowStartNolimit) {
  					  game.gameDataNolimit = null;
			        }
			        else {
  					  game.gameData = null;
			        }

					game.save();
      			    game.saveNolimit();
					gameMIDlet.Game.FarmSim.toMap = true;

					return;
				}
				// isLesson ===================
				else if(gameMIDlet.Game.FarmSim.isLesson != -1) {
					gameMIDlet.Game.FarmSim.strN = -1;
					gameMIDlet.Game.FarmSim.isLesson = -1;

					gameMIDlet.Game.FarmSim.lessonOkRect = null;

					game.save();
          			game.saveNolimit();

					if(gameMIDlet.Game.FarmSim.isDrawSale) {
					}
					else {
						gameMIDlet.Game.FarmSim.pause(false);
					}

					return;
				}
				// isInfoTarget ===================
				else if (gameMIDlet.Game.FarmSim.isInfoTarget) {
					gameMIDlet.Game.FarmSim.isInfoTarget = false;
					gameMIDlet.Game.FarmSim.pause(false);

					return;
				}
			}
		}
		//-------------------------------------------------------------------------------------------------

		// InGame Menu
		if(game.mode == 1 && (k == ANDROID_KEY_MENU || k == ANDROID_KEY_BACK)
			&& gameMIDlet.Game.FarmSim.isEndGame == -1) {

			// Reached by Menu, or by a Back press not handled above, and only while isEndGame is
			// -1.
			gameMIDlet.Game.FarmSim.isMenuGame = true;
			game.soundStop();
			game.nadoSound = false;
			gameMIDlet.Game.FarmSim.pause(true);

			return;
		}

		if(game.mode == 4) {
			if(k == ANDROID_KEY_BACK) {
				if(game.lessonOkRect != null) {
					game.lessonOkRect = null;
					game.isLesson = -1;
				}
				else {
					gameMIDlet.Game.initMap(false);
					game.sound(0, true);
				}

				return;
			}
		}

		// In mode 3, Back first closes a lesson, an animation stage, a saved game or a selected
		// level, in that order. If none applies, the next block returns to the main menu.
		if(game.mode == 3) {
			if(k == ANDROID_KEY_BACK) {
				if(game.lessonOkRect != null) {
					game.lessonOkRect = null;
					game.isLesson = -1;

					return;
				}

				if(game.bVseGag) {
					if(game.stageVseGag == 2) {
						game.stageVseGag = 3;
						game.vseRol = 8;
						return;
					}
				}

				if(game.gameData != null) {
					game.gameData = null;
					game.save();

					return;
				}

				if(game.selectLevelForGame != -1) {
					game.selectLevelForGame = -1;
					gameMIDlet.Game.listStart = null;

					return;
				}
			}
		}

		if(game.mode == 3) {
			if ((k == ANDROID_KEY_MENU || k == ANDROID_KEY_BACK)) {
				game.levelComplete = -1;
				gameMIDlet.Game.toMenu(0);

				return;
			}
		}

		// Menu
		if(game.mode == 0 || game.mode == 5 || game.mode == 6
  			|| game.mode == 7){
  			// Back in new-style dialogs. Some cases return to the menu, some only close the
  			// dialog, and some move to another dialog by changing iMyDialNew.
  			if(k == ANDROID_KEY_BACK && game.myDialNew) {
  				switch(game.iMyDialNew) {
  					case 1:
  					case 2:
  					case 3:
  					case 14:
				  	case 15:
  					case 17:
				  	case 29:
						game.myDialNew = false;
						game.iMyDialNew = -1;
						gameMIDlet.Game.toMenu(0);

						return;

					case 16:
						game.myDialNew = false;
						game.iMyDialNew = -1;

						// Dialog 16 turns all sound off, including option 3 unless it is -1, and
						// saves before returning to the menu.
						game.proSound = false;
						game.isOption[0] = 0;

						if (game.isOption[3] != -1) {
							game.isOption[3] = 0;
						}

						SoundManager.SoundIsOn = false;
						game.nadoSound = false;

						game.save();
						gameMIDlet.Game.toMenu(0);

						return;

					case 6:
					case 7:
					case 8:
					case 9:
					case 18:
					case 24:
					case 26:
				  		game.myDialNew = false;
						game.iMyDialNew = -1;

						return;

					case 21:
					case 22:
					case 23:
			  			game.myDialNew = true;
						game.kvoStrokDialNew = -1;
						game.iMyDialNew = 14;
						return;

					case 19:
						game.myDialNew = false;
						game.iMyDialNew = -1;

						gameMIDlet.Game.toMenu(10);

						return;

					case 11:
						YourCraft.sendScores();

						game.myDialNew = true;
						game.kvoStrokDialNew = -1;
						game.iMyDialNew = 6;
						return;

					case 25:
						game.myDialNew = true;
						game.kvoStrokDialNew = -1;
						game.iMyDialNew = 26;
						return;

					case 27:

						game.myDialNew = false;
						game.iMyDialNew = -1;
						gameMIDlet.Game.toMenu(0);

						// Dialog 27 goes to the menu and then ends the app.
						gameMIDlet.instance.destroyApp(true);

						return;

					case 28:
						game.myDialNew = false;
						game.iMyDialNew = -1;
						gameMIDlet.Game.toMenu(0);

						return;
				}
			}
		}

  			// These numMenu checks run for every mode whose earlier checks did not return. Back on
  			// menu 0 opens dialog 14.
  			if (game.numMenu == 0 && k == ANDROID_KEY_BACK) {
	  			game.myDialNew = true;
				game.kvoStrokDialNew = -1;
				game.iMyDialNew = 14;
			}
			else if(game.numMenu == 1 && (k == ANDROID_KEY_MENU || k == ANDROID_KEY_BACK)) {
				// Keys are ignored while a menu animation is running.
				if (gameMIDlet.Game.animN != 0) {
					return;
				}

				// Back after an award returns to the game that was running; otherwise the main
				// menu is shown.
				if(gameMIDlet.Game.currentAwardN > 0 && k == ANDROID_KEY_BACK) {
					gameMIDlet.Game.currentAwardN = 0;

					if(game.isNowStartNolimit) {
						gameMIDlet.Game.startNolimit();
					} else {
						gameMIDlet.Game.initMap(true);
						game.sound(0, true);
					}
				} else {
					gameMIDlet.Game.currentAwardN = 0;
					gameMIDlet.Game.toMenu(0);
				}
			}
			else if(game.numMenu == 2) {
				if(game.proLang == false && game.isSelectLanguage && k == ANDROID_KEY_BACK) {
					game.isSelectLanguage = false;

					return;
				}

				if(game.isSelectLanguage == false && (k == ANDROID_KEY_MENU || k == ANDROID_KEY_BACK)) {
					gameMIDlet.Game.toMenu(0);
					game.clearOpenMenu();

					return;
				}
			}
			else if(game.numMenu == 3 && (k == ANDROID_KEY_MENU || k == ANDROID_KEY_BACK)) { //dialog

				if(game.myDial) {
					switch(game.iMyDial) {
						case 4:
							game.myDial = false;
							game.iMyDial = -1;
							gameMIDlet.Game.toMenu(10);
						break;

						case 12:
							game.myDial = false;
							game.iMyDial = -1;
							gameMIDlet.Game.toMenu(0);
							game.clearOpenMenu();
						break;

						case 13:
							game.myDial = false;
							game.iMyDial = -1;
							gameMIDlet.Game.toMenu(0);
							game.clearOpenMenu();
						break;
					}
				}
				else {
					gameMIDlet.Game.toMenu(0);
					game.clearOpenMenu();
				}
			}
			else if((game.numMenu == 4 || game.numMenu == 5 || game.numMenu == 8 || game.numMenu == 9) && k == ANDROID_KEY_BACK) {
				gameMIDlet.Game.initLevel(-1, false);

				return;
			}
			else if(game.numMenu == 6 && k == ANDROID_KEY_BACK) {
				gameMIDlet.Game.initMap(false);
				game.sound(0, true);

				Loader.velocityX = game.saveVelocityX;
				Loader.velocityY = game.saveVelocityY;

				return;
			}
			else if(game.numMenu == 10 && k == ANDROID_KEY_BACK) {
				// On the profile screen, Back first closes the pending notices in this order
				// before leaving for menu 2.
				if(gameMIDlet.Game.isNotDeleteProfile != -1) {
					gameMIDlet.Game.isNotDeleteProfile = -1;
					return;
				}

				if(game.isRepeetedProfile != -1) {
					game.isRepeetedProfile = -1;
					return;
				}

				if(gameMIDlet.Game.isDeleteProfile != -1) {
					gameMIDlet.Game.initFarmOS();
					gameMIDlet.Game.isDeleteProfile = -1;

					return;
				}

				gameMIDlet.Game.toMenu(2);

				return;
			}
	}

}
