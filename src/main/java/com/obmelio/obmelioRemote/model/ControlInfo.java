/*
 * Holds what a connected device model reports it can do. Values arrive as string id/value pairs
 * and are read back through the accessors. The overloaded setControl methods match an id against
 * the constants below, then set a feature flag, a min/max/step range, or a menu code and position.
 * Ids not recognised by the two-argument and 2013 machine overloads go into the property map that
 * get and getBoolean read. A MODEL_TYPE value sent through the two-argument setControl calls
 * updateControlString, which rewrites static control names shared by every instance. Most setters
 * swallow parse errors and keep the earlier values.
 */
package com.obmelio.obmelioRemote.model;

import java.util.HashMap;

public final class ControlInfo {
	// name of control items
	public final static String kTuerControl = "TUNER Control";
    public final static String kTunerFreqControl = "TUNER Freq Control";
    
	/**
	 * These five are not final because updateControlString replaces them; being static, a change
	 * made through one instance is seen through every instance.
	 */
	public static String kAMPControlRI = "AMP Control(RI)";
    public static String kCDControlRI  = "CD Control(RI)";
    public static String kCDControl    = "CD Control";
    public static String kBDControlCEC = "BD Control(CEC)";
    public static String kTVControlCEC = "TV Control(CEC)";
	
		/**
		 * Range ids: the four-argument setControl matches only BASS and TREBLE, case-sensitively,
		 * while the six-argument form matches all six ignoring case.
		 */
		public final static String kBass = "BASS";
		public final static String kTreble = "TREBLE";
		public final static String kCenterLevel = "Center level";
		public final static String kSubwooferLevel = "Subwoofer Level";
		public final static String kSubwoofer1Level = "Subwoofer1 Level";
		public final static String kSubwoofer2Level = "Subwoofer2 Level";
	
		/**
		 * Ids for the two-argument setControl, where any value other than "0" turns the feature
		 * on.
		 */
		public final static String kLmdMovieId = "LMD_MOVIE";
		public final static String kLmdMusicId = "LMD_MUSIC";
		public final static String kLmdGameId = "LMD_GAME";
		public final static String kThxId = "THX";
		public final static String kLmdStereo = "LMD Stereo";
		public final static String kLmdDirect       = "LMD Direct";
		public final static String kLmdPureAudio    = "LMD Pure Audio";
	
	/**
	 * HOME and INFO are matched exactly by the two-argument setControl and ignoring case by the
	 * 2013 overload; Cursor, Quick and Menu are matched only by the 2013 overload; TONE, TUNER and
	 * PUREAUDIO are matched only by the two-argument one.
	 */
	public final static String kHomeId = "HOME";
	public final static String kInfoId = "INFO";
	public final static String kCursor = "Cursor";
	public final static String kQuick  = "Quick";
	public final static String kMenu   = "Menu";
	public final static String kToneId = "TONE";
	public final static String kTunerId = "TUNER";
	public final static String kPureAudioId = "PUREAUDIO";
	/**
	 * The 2013 machine overload matches these in place of the underscore LMD and THX ids, so a
	 * 2013 device sends "LMD Music" where older ones send "LMD_MUSIC".
	 */
	public final static String kLmdMovieId_2013 = "LMD Movie/TV";
	public final static String kLmdMusicId_2013 = "LMD Music";
	public final static String kLmdGameId_2013 = "LMD Game";
	public final static String kThxId_2013 = "LMD THX";
	/**
	 * The two-argument setControl uses this id to set only the maximum volume; the three-argument
	 * form sets both the maximum and the step.
	 */
	public final static String kVolumeStepId = "VOLUME_STEP";
	public final static String kPhase_matching_bass = "PHASE_MATCHING_BASS";
	public final static String kPhase_matching_bass_2013 = "Phase Matching Bass";
	   
	/**
	 * Keys read by the two-argument setControl. MODEL_TYPE also triggers updateControlString.
	 */
	public final static String kUsbCount = "USB_COUNT";
	public final static String kModelType = "MODEL_TYPE";
	public final static String kCategory = "CATEGORY";
	
	/**
	 * Only MODEL_TYPE_2013 is ever tested, in updateControlString; mModelType starts as
	 * MODEL_TYPE_9.
	 */
	public final static String MODEL_TYPE_9 = "xx9";
	public final static String MODEL_TYPE_8 = "xx8";
	public final static String MODEL_TYPE_2012 = "2012";
	public final static String MODEL_TYPE_2013 = "2013";
	
	public final static String kTone_direct = "TONE_DIRECT";
	
	
	/**
	 * mCategory starts as CATEGORY_AV_RECEIVER and is replaced verbatim by whatever CATEGORY value
	 * arrives, with no check against this list.
	 */
	public static final String CATEGORY_AV_CENTER           = "AV_CENTER";
	public static final String CATEGORY_AV_CENTER_2013      = "AV Center";
    public static final String CATEGORY_AV_RECEIVER_TEAC    = "AV_RECEIVER(TEAC)";
    public static final String CATEGORY_AV_RECEIVER_TEAC_2013 = "AV Receiver(TEAC)";
    public static final String CATEGORY_AV_RECEIVER_TASCAM  = "AV_RECEIVER(TASCAM)";
    public static final String CATEGORY_AV_RECEIVER_TASCAM_2013 = "AV Receiver(TASCAM)";
    public static final String CATEGORY_AV_RECEIVER         = "AV_RECEIVER";
    public static final String CATEGORY_AV_RECEIVER_2013    = "AV Receiver";
    public static final String CATEGORY_STEREO_RECEIVER     = "STEREO_RECEIVER";
	public static final String CATEGORY_STEREO_RECEIVER_2013= "STEREO Receiver";
	public static final String CATEGORY_CD_RECEIVER         = "CD_RECEIVER";
	public static final String CATEGORY_NET_CD_PLAYER       = "Net CD Player";
	public static final String CATEGORY_TUNER               = "TUNER";
	
	/**
	 * Package-private, so only classes in this package can create instances.
	 */
	ControlInfo() {}
	
	/**
	 * Compares case-sensitively with "2013"; any other value, including "2012", "xx8" or "xx9",
	 * selects the underscore names. kCDControlRI gets the same text in both branches. A null
	 * modelType throws here; when the call comes through the two-argument setControl, that
	 * exception is caught there.
	 */
	final void updateControlString(String modelType) {
        if(modelType.equals(MODEL_TYPE_2013)) {
        	kAMPControlRI   = "AMP Control(RI)";
        	kCDControlRI    = "CD Control(RI)";
        	kCDControl      = "CD Control";
        	kBDControlCEC   = "BD Control(CEC)";
        	kTVControlCEC   = "TV Control(CEC)";
        }
        else {
        	kAMPControlRI   = "AMP_CONTROL";
        	kCDControlRI    = "CD Control(RI)";
        	kCDControl      = "CD_CONTROL";
        	kBDControlCEC   = "BD_CONTROL";
        	kTVControlCEC   = "TV_CONTROL";
        }
    }
	
	// features
	private boolean mHasTuner = false;
	private boolean mHasHome = false;
	private boolean mHasInfo = false;
	private boolean mHasTone = false;
	/**
	 * The movie, music and game flags start true, so a model that never reports them is treated as
	 * having them; only a "0" sent through the two-argument setControl clears them.
	 */
	private boolean mLmdMovie = true;
	private boolean mLmdMusic = true;
	private boolean mLmdGame = true;
	private boolean mThx = false;
	private boolean mPureAudio = false;
	
	/**
	 * Stored as "on"/"off" text rather than booleans; set from PHASE_MATCHING_BASS or TONE_DIRECT,
	 * where a value of exactly "1" gives "on".
	 */
	private String mPhaseMatchingBassStatus = "off";
	private String mToneDirect              = "off";
	/**
	 * Range bounds are kept as the strings received and stay null until a matching range
	 * setControl call stores them.
	 */
	private String mBassMin                 = null;
    private String mBassMax                 = null;
    private String mTrebleMin               = null;
    private String mTrebleMax               = null;
	
	/**
	 * mMaxVolume stays 80 until a VOLUME_STEP value is parsed. Every step field starts at 1, and
	 * each setter replaces a parsed 0 with 1, so steps are never 0.
	 */
	private int mMaxVolume = 80;
	private int mVolStep   = 1;
	private int mUsbCount  = 0;
	private int mBassStep  = 1;
	private int mTrebleStep= 1;
	
	private int mCenterLevStep   = 1;
	private int mSubwooferlevStep= 1;
	private int mSubwoofer1levStep=1;
	private int mSubwoofer2levStep=1;
	
	/**
	 * Positions and codes are written only by the 2013 machine overload, and only when its value
	 * is "1".
	 */
	private int mLmdMoviePosition   = 0;
	private int mLmdMusicPosition   = 0;
	private int mLmdGamePosition    = 0;
	private int mLmdThxPosition     = 0;
	private int mLmdStereoPosition  = 0;
	private int mLmdDirectPosition  = 0;
	private int mLmdPureAudioPosition = 0;
	private int mMenuPosition       = 0;
	private int mHomePosition       = 0;
	private int mQuickPositon       = 0;
	
	private String mCenterLevMin = null;
	private String mCenterLevMax = null;
	private String mSubwooferlevMin = null;
	private String mSubwooferlevMax = null;
	private String mSubwoofer1levMin = null;
	private String mSubwoofer1levMax = null;
	private String mSubwoofer2levMin = null;
	private String mSubwoofer2levMax = null;
	
	private String mLmdMovieCode    = null;
	private String mLmdMusicCode    = null;
	private String mLmdGameCode     = null;
	private String mLmdThxCode      = null;
	private String mLmdStereoCode   = null;
	private String mLmdDirectCode   = null;
	private String mLmdPureAudioCode= null;
	private String mHomeCode        = null;
	private String mQuickCode       = null;
	private String mMenuCode        = null;
	
	
	/**
	 * Set only by the 2013 machine overload; they stay false on other machines.
	 */
	private boolean mHasTunerFreq  = false;
	private boolean mLmdStereo     = false;
	private boolean mLmdDirect     = false;
	private boolean mHasCursor     = false;
	private boolean mHasQuick      = false;
	private boolean mHasMenu       = false;
	
	
	
	private String  mModelType     = MODEL_TYPE_9;
	private String  mCategory      = CATEGORY_AV_RECEIVER;
	// mapping from control name to its value
	private HashMap<String,String> mProperties = new HashMap<String,String>();
	
	/**
	 * Case-sensitive match on BASS or TREBLE. Max and min are stored before the step is parsed, so
	 * a non-numeric step such as "x" keeps the new bounds with the previous step, and the
	 * exception is discarded. A step of "0" becomes 1.
	 */
	final void setControl(String id, String min, String max, String step) {
	    
	    try {
	        if( id.equals( kBass )) {
	            mBassMax = max;
	            mBassMin = min;
	            mBassStep = Integer.parseInt(step);
	            if(mBassStep == 0) {
	                mBassStep = 1;
	            }
	        }
	        else if( id.equals( kTreble ) ) {
	            mTrebleMax = max;
	            mTrebleMin = min;
	            mTrebleStep = Integer.parseInt(step);
	            if(mTrebleStep == 0) {
                    mTrebleStep = 1;
                }
	        }
	        
	    }catch(Exception e){
	        
	    }
	}
	
	/**
	 * Case-insensitive match on the six level ids; nothing changes unless val is exactly "1". For
	 * example, ("treble", "1", p, "-6", "6", "2") sets the treble range to -6..6 with step 2. A
	 * bad step keeps the new bounds and the old step, and the exception is swallowed.
	 */
	final void setControl(String id, String val, String posion, String min, String max, String step) {
        
	    try
        {
        if( id.equalsIgnoreCase( kBass ) ) {
            if (val.equals("1")) {
                mBassMax = max;
                mBassMin = min;
                mBassStep = Integer.parseInt(step);
                if(mBassStep == 0) {
                    mBassStep = 1;
                }
            }
        }
        else if( id.equalsIgnoreCase( kTreble) ){
            if (val.equals("1")) {
                mTrebleMax = max;
                mTrebleMin = min;
                mTrebleStep = Integer.parseInt(step);
                if(mTrebleStep == 0) {
                    mTrebleStep = 1;
                }
            }
        }
        else if( id.equalsIgnoreCase( kCenterLevel) ){
            if (val.equals("1")) {
                mCenterLevMax = max;
                mCenterLevMin = min;
                mCenterLevStep = Integer.parseInt(step);
                if(mCenterLevStep == 0) {
                    mCenterLevStep = 1;
                }
            }
        }
        else if( id.equalsIgnoreCase( kSubwooferLevel) ){
            if (val.equals("1")) {
                mSubwooferlevMax = max;
                mSubwooferlevMin = min;
                mSubwooferlevStep = Integer.parseInt(step);
                if(mSubwooferlevStep == 0) {
                    mSubwooferlevStep = 1;
                }
            }
        }
        else if( id.equalsIgnoreCase( kSubwoofer1Level) ){
            if (val.equals("1")) {
                mSubwoofer1levMax = max;
                mSubwoofer1levMin = min;
                mSubwoofer1levStep = Integer.parseInt(step);
                if(mSubwoofer1levStep == 0) {
                    mSubwoofer1levStep = 1;
                }
            }
        }
        else if( id.equalsIgnoreCase( kSubwoofer2Level) ){
            if (val.equals("1")) {
                mSubwoofer2levMax = max;
                mSubwoofer2levMin = min;
                mSubwoofer2levStep = Integer.parseInt(step);
                if(mSubwoofer2levStep == 0) {
                    mSubwoofer2levStep = 1;
                }
            }
        }
        
        }catch(Exception e){
            
        }
    }
	
	/**
	 * Does nothing unless machine is 2013, and an id takes effect only when val is "1", so this
	 * path never clears a flag. There is no catch here: a non-numeric position throws
	 * NumberFormatException to the caller after that id's flag and code are already set.
	 */
	final void setControl(String id, String val, String code, String posion, int machine) {
	    if(machine == 2013){
			if( id.equalsIgnoreCase(kLmdMovieId_2013) ) {
				if(val.equals("1")) {
					mLmdMovie = true;
					mLmdMovieCode = code;
					mLmdMoviePosition = Integer.parseInt(posion);
				}
			}
			else if( id.equalsIgnoreCase(kLmdMusicId_2013) ) {
				if(val.equals("1")) {
					mLmdMusic = true;
					mLmdMusicCode = code;
					mLmdMusicPosition = Integer.parseInt(posion);
				}
			}
			else if( id.equalsIgnoreCase(kLmdGameId_2013)) {
				if( val.equals("1")) {
					mLmdGame = true;
					mLmdGameCode = code;
					mLmdGamePosition = Integer.parseInt(posion);
				}
			}
			else if( id.equalsIgnoreCase(kThxId_2013)) {
				if( val.equals("1")) {
					mThx = true;
					mLmdThxCode = code;
					mLmdThxPosition = Integer.parseInt(posion);
				}
			}
			else if( id.equalsIgnoreCase(kLmdStereo) ) {
			    if( val.equals("1")) {
			        mLmdStereo = true;
			        mLmdStereoCode = code;
			        mLmdStereoPosition = Integer.parseInt(posion);
                }
			}
			else if( id.equalsIgnoreCase(kLmdDirect)  ) {
			    if( val.equals("1")) {
			        mLmdDirect = true;
			        mLmdDirectCode = code;
			        mLmdDirectPosition = Integer.parseInt(posion);
                }
			}
			else if( id.equalsIgnoreCase(kLmdPureAudio) ) {
			    if( val.equals("1")) {
			        mPureAudio = true;
			        mLmdPureAudioCode = code;
			        mLmdPureAudioPosition = Integer.parseInt(posion);
                }
			}
			else if(  id.equalsIgnoreCase(kHomeId) ) {
			    if( val.equals("1")) {
			        mHasHome = true;
			        mHomeCode = code;
			        mHomePosition = Integer.parseInt(posion);
                }
			}
			else if(  id.equalsIgnoreCase(kQuick) ) {
                if( val.equals("1")) {
                    mHasQuick = true;
                    mQuickCode = code;
                    mQuickPositon = Integer.parseInt(posion);
                }
            }
			else if(  id.equalsIgnoreCase(kMenu) ) {
                if( val.equals("1")) {
                    mHasMenu = true;
                    mMenuCode = code;
                    mMenuPosition = Integer.parseInt(posion);
                }
            }
	    }
    }
	
	/**
	 * Reacts only to VOLUME_STEP. Max is parsed first, so if step fails to parse, the new maximum
	 * is kept with the old step.
	 */
	final void setControl(String id, String max, String step) {
	    
	    try
       {
       if( id.equals( kVolumeStepId ) ) {
           mMaxVolume = Integer.parseInt(max);
           mVolStep = Integer.parseInt(step);
           if(mVolStep == 0) {
               mVolStep = 1;
           }
       }
       
       }catch(Exception e){
           
       }
   }
	
	/**
	 * Acts only when machine is 2013. Flags here are true only for exactly "1", so "2" gives
	 * false, while the two-argument form treats "2" as on. An unmatched id goes into mProperties
	 * and replaces any earlier value for that id.
	 */
	final void setControl(String id, String val, int machine) {
		// mapping alias from unified incompatibe set of property names to our internal names
		if(machine == 2013){
			if( id.equalsIgnoreCase(kPhase_matching_bass_2013) ) {
				if(val.equals("1")) {
					mPhaseMatchingBassStatus = "on";
				} else {
					mPhaseMatchingBassStatus = "off";
				}
			}
			else if(id.equalsIgnoreCase(kTuerControl)) {
				mHasTuner = val.equals("1");
			}
			else if(id.equalsIgnoreCase(kTunerFreqControl)) {
				mHasTunerFreq = val.equals("1");
			}
			else if(id.equalsIgnoreCase(kInfoId)) {
				mHasInfo = val.equals("1");
			}
			else if(id.equalsIgnoreCase(kCursor)) {
				mHasCursor = val.equals("1");
			}
			else {
				mProperties.put(id, val); 
			}
		}
	}
	
	
	/**
	 * Case-sensitive matches. Flag ids treat every value except "0" as on, so "" or "yes" switch a
	 * feature on. Any exception, such as a failed parse, is caught and discarded; fields assigned
	 * before the failure keep their new values.
	 */
	final void setControl(String id, String val) {
        boolean pred;
        
        try
        {
        // mapping alias from unified incompatibe set of property names to our internal names
        
        if( id.equals( kPhase_matching_bass) ) {
            pred = (val.equals("1"));
            if(pred) {
                mPhaseMatchingBassStatus = "on";
            } else {
                mPhaseMatchingBassStatus = "off";
            }
        }
        else if( id.equals( kTone_direct) ) {
            pred = (val.equals("1"));
            if( pred ) {
                mToneDirect = "on";
            }
            else {
                mToneDirect = "off";
            }
        }
        else if(id.equals(kTunerId)) {
            mHasTuner = !val.equals("0");
        }
        else if( id.equals(kHomeId) ) {
            mHasHome = !val.equals("0");
        }
        else if(id.equals(kInfoId)) {
            mHasInfo = !val.equals("0");
        }
        else if(id.equals(kToneId)) {
            mHasTone = !val.equals("0");
        }
        else if( id.equals( kVolumeStepId ) ) {
            // Sets only the maximum; the volume step is untouched, and a non-numeric value leaves
            // the maximum as it was.
            mMaxVolume = Integer.parseInt(val);
        }
        else if( id.equals( kLmdMusicId ) ) {
            mLmdMusic = !val.equals("0");
        }
        else if( id.equals( kLmdMovieId ) ) {
            mLmdMovie = !val.equals("0");
        }
        else if( id.equals( kLmdGameId ) ) {
            mLmdGame = !val.equals("0");
        }
        else if( id.equals( kThxId ) ) {
            mThx = !val.equals("0");
        }
        else if( id.equals( kPureAudioId ) ) {
            mPureAudio = !val.equals("0");
        }
        else if( id.equals(kUsbCount) ) {
            mUsbCount = Integer.parseInt(val);
        }
        else if(id.equals(kModelType)) {
            // The field is stored before updateControlString runs, so a value that makes that call
            // throw is still kept as the model type.
            mModelType = val;
            //update control string on change of control
            updateControlString(mModelType);
        }
        else if(id.equals(kCategory)) {
            mCategory = val;
        }
        else {
            // Unrecognised ids are kept as raw strings for get and getBoolean.
            mProperties.put(id, val); 
        }
        
        }catch ( Exception e) {
            
        }
        
    }

	//------ accesors
	
	public final boolean hasTuner() { return mHasTuner; }
	
	public final boolean hasTone() { return mHasTone; }
	
	public final boolean hasHome() { return mHasHome; }
	
	public final boolean hasInfo() { return mHasInfo; }
	
	public final int getMaxVolume() { return mMaxVolume; }
	
	public final boolean hasLmdMusic() { return mLmdMusic; }
	public final boolean hasLmdMovie() { return mLmdMovie; }
	public final boolean hasLmdGame() { return mLmdGame; }
	public final boolean hasThx() { return mThx; }
	public final boolean hasPureAudio() { return mPureAudio; }
	
	public final int getUsbCount() { return mUsbCount; }
	
	public final String getModelType() { return mModelType; } 
	public final String getCategory() { return mCategory; }
	
	/**
	 * Returns null for an id never stored; only ids unmatched by the two-argument and 2013
	 * overloads end up in this map.
	 */
	public final String get(String id) { return mProperties.get(id); }
	public final boolean getBoolean(String id) { return getBoolean(id, false); }
	public final boolean getBoolean(String id, boolean defaultValue)
	{
		String v = mProperties.get(id);
		// A stored "1" gives true; "0", "true" or any other stored text gives false; a missing id
		// gives defaultValue.
		return v!=null ? v.equals("1") : defaultValue;
	}
	
    public boolean ismHasCursor() {
        return mHasCursor;
    }

    public boolean ismHasQuick() {
        return mHasQuick;
    }

    public boolean ismHasMenu() {
        return mHasMenu;
    }
    
    /**
     * Reads the same field as hasTuner.
     */
    public boolean ismHasTuner() {
        return mHasTuner;
    }

    /**
     * The range getters return the bounds as received strings, or null if the device never
     * reported them.
     */
    public String getmBassMin() {
        return mBassMin;
    }

    public String getmBassMax() {
        return mBassMax;
    }

    public String getmTrebleMin() {
        return mTrebleMin;
    }

    public String getmTrebleMax() {
        return mTrebleMax;
    }

    /**
     * Step getters return at least a non-zero value, because zero steps are replaced by 1 when
     * set.
     */
    public int getmBassStep() {
        return mBassStep;
    }

    public int getmTrebleStep() {
        return mTrebleStep;
    }

    public int getmCenterLevStep() {
        return mCenterLevStep;
    }

    public String getmCenterLevMin() {
        return mCenterLevMin;
    }

    public String getmCenterLevMax() {
        return mCenterLevMax;
    }

    public boolean ismHasTunerFreq() {
        return mHasTunerFreq;
    }

    public int getmSubwooferlevStep() {
        return mSubwooferlevStep;
    }

    public int getmSubwoofer1levStep() {
        return mSubwoofer1levStep;
    }

    public int getmSubwoofer2levStep() {
        return mSubwoofer2levStep;
    }

    public String getmSubwooferlevMin() {
        return mSubwooferlevMin;
    }

    public String getmSubwooferlevMax() {
        return mSubwooferlevMax;
    }

    public String getmSubwoofer1levMin() {
        return mSubwoofer1levMin;
    }

    public String getmSubwoofer1levMax() {
        return mSubwoofer1levMax;
    }

    public String getmSubwoofer2levMin() {
        return mSubwoofer2levMin;
    }

    public String getmSubwoofer2levMax() {
        return mSubwoofer2levMax;
    }
	
}
