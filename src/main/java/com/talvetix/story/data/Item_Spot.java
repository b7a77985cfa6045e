/*
 * Holds everything known about one spot (title, area and address texts, image and audio
 * references, narrative texts, coordinates with a range, beacon identifiers and an optional nested
 * list of further spots) and passes it between Android components as a Parcelable. Values arrive
 * once, either through the long constructor or from a parcel. After that only the arrival flag,
 * distance, layer index, AR photo and view-list values change, through setters. Array getters hand
 * out fresh copies, while the nested spot list is returned as the stored object. writeToParcel and
 * readFromParcel must list fields in the same order, since a parcel carries values by position
 * only, with no field names.
 */
package com.talvetix.story.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Item_Spot implements Parcelable {

    /**
     * Starts at Integer.MIN_VALUE, but both constructors overwrite it: the field constructor with
     * its first argument, the parcel constructor with the first int read.
     */
    private int mIndex = Integer.MIN_VALUE;
    private String mType = null;
    /**
     * This array and every array field below is kept as the very array passed to the constructor;
     * copying happens only in the getters.
     */
    private String[] mTitle = null;
    private String mCodeName = null;
    private String mStoryName = null;
    private String mLayerName = null;
    private String[] mArea = null;
    private String[] mAreaSub = null;
    private String[] mAddress = null;
    private String mThumbnail = null;
    private String mThumbnailSmall = null;
    private String mImage = null;
    private String[] mImages = null;
    private String[] mImagesFile = null;
    private String mImageCopyright = null;
    private String[] mImagesCopyright = null;
    private String[] mAudioFile = null;
    private String[] mAudioUrl = null;

    private String[] mAudioText = null;
    private String[] mStorytellingTitle = null;
    private String[] mStorytellingText = null;
    private String[] mCultureText = null;
    private String[] mIntroduceTitle = null;
    private String[] mIntroduceText = null;
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
    private int mRange = 0;
    private String[] mBeaconMac = null;
    private String[] mBeaconMajorMinor = null;

    /**
     * Runtime state changed through setArrived; false until set, and carried in the parcel as an
     * int rather than a boolean.
     */
    private boolean isArrived = false;

    /**
     * Set only from outside through setDistance; nothing in this class computes it from the
     * coordinates.
     */
    private double mDistance = 0.0;

    /**
     * Nested spots of this same type, possibly null; because each element is parcelled through its
     * own writeToParcel, nesting recurses to any depth.
     */
    private ArrayList<Item_Spot> mItems_Spot = null;

    /**
     * Stays -1 until setLayerIndex runs, because the field constructor takes no layer index; a
     * parcel can also restore it.
     */
    private int layerIndex = -1;

    private int spotViewList = 0;

    private int ArPhoto;

    public int getSpotViewList() {
        return spotViewList;
    }

    public void setSpotViewList(int mSpotViewList) {
        this.spotViewList = mSpotViewList;
    }
    public int getArPhoto() {
        return ArPhoto;
    }

    public void setArPhoto(int mArPhoto) {
        ArPhoto = mArPhoto;
    }


    /**
     * Takes every value in one call, in field order. Arrays and the nested list are stored by
     * reference, so a caller that later edits an array it passed in also changes this spot. Layer
     * index, arrival flag and distance keep their defaults until their setters are called.
     */
    public Item_Spot(
            int index,
            String type,
            String[] title,

            String codeName,
            String storyName,
            String mLayerName,
            String[] area,
            String[] areaSub,
            String[] address,
            String thumbnail,
            String thumbnailSmall,
            String image,
            String[] images,
            String[] imagesFile,
            String imageCopyright,
            String[] imagesCopyright,
            String[] audioFile,
            String[] audioUrl,

            String[] audioText,
            String[] storytellingTitle,
            String[] storytellingText,
            String[] cultureText,
            String[] introduceTitle,
            String[] introduceText,
            double latitude,
            double longitude,
            int range,
            String[] beaconMac,
            String[] beaconMajorMinor,
            ArrayList<Item_Spot> items_Spot,
            int ArPhoto,
            int spotViewList
    ) {

        this.mIndex = index;
        this.mType = type;
        this.mTitle = title;
        this.mCodeName = codeName;
        this.mStoryName = storyName;
        this.mLayerName = mLayerName;
        this.mArea = area;
        this.mAreaSub = areaSub;
        this.mAddress = address;
        this.mThumbnail = thumbnail;
        this.mThumbnailSmall = thumbnailSmall;
        this.mImage = image;
        this.mImages = images;
        this.mImagesFile = imagesFile;
        this.mImageCopyright = imageCopyright;
        this.mImagesCopyright = imagesCopyright;
        this.mAudioFile = audioFile;
        this.mAudioUrl = audioUrl;

        this.mAudioText = audioText;
        this.mStorytellingTitle = storytellingTitle;
        this.mStorytellingText = storytellingText;
        this.mCultureText = cultureText;
        this.mIntroduceTitle = introduceTitle;
        this.mIntroduceText = introduceText;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mRange = range;
        this.mBeaconMac = beaconMac;
        this.mBeaconMajorMinor = beaconMajorMinor;

        this.mItems_Spot = items_Spot;

        this.ArPhoto = ArPhoto;
        this.spotViewList = spotViewList;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getType() {
        return this.mType;
    }

    /**
     * Builds a new array of the same length holding the same String references, and returns null
     * when no titles are stored. Strings cannot be changed, so this shallow copy keeps callers
     * from altering the stored titles. The other array getters below use the same pattern.
     */
    public String[] getTitle() {
        if (this.mTitle == null) return null;
        String[] title = new String[this.mTitle.length];
        System.arraycopy(this.mTitle, 0, title, 0, this.mTitle.length);
        return title;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    /**
     * The only way, besides reading a parcel, to give a spot its layer index.
     */
    public void setLayerIndex(int index) {
        this.layerIndex = index;
    }

    public String getCodeName() {
        return this.mCodeName;
    }

    public String getStoryName() {
        return this.mStoryName;
    }

    public String getLayerName() {
        return this.mLayerName;
    }

    public String[] getArea() {
        if (this.mArea == null) return null;
        String[] area = new String[this.mArea.length];
        System.arraycopy(this.mArea, 0, area, 0, this.mArea.length);
        return area;
    }

    public String[] getAreaSub() {
        if (this.mAreaSub == null) return null;
        String[] areaSub = new String[this.mAreaSub.length];
        System.arraycopy(this.mAreaSub, 0, areaSub, 0, this.mAreaSub.length);
        return areaSub;
    }

    public String[] getAddress() {
        if (this.mAddress == null) return null;
        String[] address = new String[this.mAddress.length];
        System.arraycopy(this.mAddress, 0, address, 0, this.mAddress.length);
        return address;
    }

    public String getThumbnail() {
        return this.mThumbnail;
    }

    public String getThumbnailSmall() {
        return mThumbnailSmall;
    }

    public String getImage() {
        return this.mImage;
    }

    public String[] getImages() {
        if (this.mImages == null) return null;
        String[] images = new String[this.mImages.length];
        System.arraycopy(this.mImages, 0, images, 0, this.mImages.length);
        return images;
    }

    public String[] getImagesFile() {
        if (this.mImagesFile == null) return null;
        String[] imagesFile = new String[this.mImagesFile.length];
        System.arraycopy(this.mImagesFile, 0, imagesFile, 0, this.mImagesFile.length);
        return imagesFile;
    }

    public String getImageCopyright() {
        return this.mImageCopyright;
    }

    public String[] getImagesCopyright() {
        if (this.mImagesCopyright == null) return null;
        String[] imagesCopyright = new String[this.mImagesCopyright.length];
        System.arraycopy(this.mImagesCopyright, 0, imagesCopyright, 0, this.mImagesCopyright.length);
        return imagesCopyright;
    }

    public String[] getAudioFile() {
        if (this.mAudioFile == null) return null;
        String[] audio = new String[this.mAudioFile.length];
        System.arraycopy(this.mAudioFile, 0, audio, 0, this.mAudioFile.length);
        return audio;
    }

    public String[] getAudioUrl() {
        if (this.mAudioUrl == null) return null;
        String[] audio = new String[this.mAudioUrl.length];
        System.arraycopy(this.mAudioUrl, 0, audio, 0, this.mAudioUrl.length);
        return audio;
    }

    public String[] getAudioText() {
        if (this.mAudioText == null) return null;
        String[] audioText = new String[this.mAudioText.length];
        System.arraycopy(this.mAudioText, 0, audioText, 0, this.mAudioText.length);
        return audioText;
    }

    public String[] getStorytellingTitle() {
        if (this.mStorytellingTitle == null) return null;
        String[] storytellingTitle = new String[this.mStorytellingTitle.length];
        System.arraycopy(this.mStorytellingTitle, 0, storytellingTitle, 0, this.mStorytellingTitle.length);
        return storytellingTitle;
    }

    public String[] getStorytellingText() {
        if (this.mStorytellingText == null) return null;
        String[] storytellingText = new String[this.mStorytellingText.length];
        System.arraycopy(this.mStorytellingText, 0, storytellingText, 0, this.mStorytellingText.length);
        return storytellingText;
    }

    public String[] getCultureText() {
        if (this.mCultureText == null) return null;
        String[] cultureText = new String[this.mCultureText.length];
        System.arraycopy(this.mCultureText, 0, cultureText, 0, this.mCultureText.length);
        return cultureText;
    }

    public String[] getIntroduceTitle() {
        if (this.mIntroduceTitle == null) return null;
        String[] introduceTitle = new String[this.mIntroduceTitle.length];
        System.arraycopy(this.mIntroduceTitle, 0, introduceTitle, 0, this.mIntroduceTitle.length);
        return introduceTitle;
    }

    public String[] getIntroduceText() {
        if (this.mIntroduceText == null) return null;
        String[] introduceText = new String[this.mIntroduceText.length];
        System.arraycopy(this.mIntroduceText, 0, introduceText, 0, this.mIntroduceText.length);
        return introduceText;
    }

    public double getLatitude() {
        return this.mLatitude;
    }

    public double getLongitude() {
        return this.mLongitude;
    }
    public int getRange() {
        return this.mRange;
    }
    public boolean isArrived() {
        return isArrived;
    }

    /**
     * Flips the runtime flag; writeToParcel encodes it so a spot rebuilt from a parcel keeps the
     * same value.
     */
    public void setArrived(boolean arrived) {
        isArrived = arrived;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        this.mDistance = distance;
    }

    public String[] getBeaconMac() {
        if(this.mBeaconMac == null) return null;
        String[] beaconMac = new String[this.mBeaconMac.length];
        System.arraycopy(this.mBeaconMac, 0, beaconMac, 0, this.mBeaconMac.length);
        return beaconMac;
    }

    public String[] getBeaconMajorMinor() {
        if(this.mBeaconMajorMinor == null) return null;
        String[] beaconMajorMinor = new String[this.mBeaconMajorMinor.length];
        System.arraycopy(this.mBeaconMajorMinor, 0, beaconMajorMinor, 0, this.mBeaconMajorMinor.length);
        return beaconMajorMinor;
    }

    /**
     * Unlike the array getters, this returns the stored list itself, so adding or removing entries
     * through it changes this spot.
     */
    public ArrayList<Item_Spot> getItems_Spot() {
        return this.mItems_Spot;
    }

    /**
     * Rebuilds a spot by reading fields in exactly the sequence writeToParcel wrote them; CREATOR
     * calls this for each top-level and nested spot.
     */
    public Item_Spot(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writes below is the wire format. readFromParcel reads the same sequence,
        // so adding, removing or moving a field means changing both methods together. Otherwise
        // every later value is read from the wrong position.
        dest.writeInt(mIndex);
        dest.writeString(mType);
        // writeStringArray also records a null array, and createStringArray turns it back into
        // null, so an absent array survives the round trip.
        dest.writeStringArray(mTitle);

        dest.writeString(mCodeName);
        dest.writeString(mStoryName);
        dest.writeString(mLayerName);
        dest.writeStringArray(mArea);
        dest.writeStringArray(mAreaSub);
        dest.writeStringArray(mAddress);
        dest.writeString(mThumbnail);
        dest.writeString(mImage);
        dest.writeStringArray(mImages);
        dest.writeStringArray(mImagesFile);
        dest.writeString(mImageCopyright);
        dest.writeStringArray(mImagesCopyright);
        dest.writeStringArray(mAudioFile);
        dest.writeStringArray(mAudioUrl);

        dest.writeStringArray(mAudioText);
        dest.writeStringArray(mStorytellingTitle);
        dest.writeStringArray(mStorytellingText);
        dest.writeStringArray(mCultureText);
        dest.writeStringArray(mIntroduceTitle);
        dest.writeStringArray(mIntroduceText);
        // Coordinates go out as raw doubles, so their precision is kept unchanged.
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mRange);
        // The layer index travels in the parcel even though the field constructor does not take
        // it, so a spot keeps its layer after being passed between components.
        dest.writeInt(layerIndex);
        dest.writeInt(ArPhoto);
        // Stored inverted: 0 means arrived
        dest.writeInt(isArrived ? 0 : 1);
        dest.writeStringArray(mBeaconMac);
        dest.writeStringArray(mBeaconMajorMinor);

        // Each nested spot is written by this same method, so a tree of spots is written depth
        // first. A null list is written as a marker and read back as null.
        dest.writeTypedList(mItems_Spot);
    }

    /**
     * Private because its correctness depends on the field order in writeToParcel; it is reached
     * only through the parcel constructor.
     */
    private void readFromParcel(Parcel in) {
        mIndex = in.readInt();
        mType = in.readString();
        mTitle = in.createStringArray();
        mCodeName = in.readString();
        mStoryName = in.readString();
        mLayerName = in.readString();
        mArea = in.createStringArray();
        mAreaSub = in.createStringArray();
        mAddress = in.createStringArray();
        mThumbnail = in.readString();
        mImage = in.readString();
        mImages = in.createStringArray();
        mImagesFile = in.createStringArray();
        mImageCopyright = in.readString();
        mImagesCopyright = in.createStringArray();
        mAudioFile = in.createStringArray();
        mAudioUrl = in.createStringArray();

        mAudioText = in.createStringArray();
        mStorytellingTitle = in.createStringArray();
        mStorytellingText = in.createStringArray();
        mCultureText = in.createStringArray();
        mIntroduceTitle = in.createStringArray();
        mIntroduceText = in.createStringArray();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mRange = in.readInt();
        layerIndex = in.readInt();
        ArPhoto =in.readInt();
        // Reverses the encoding used on write. For example, an arrived spot is written as 0 and
        // read back as true, while 1 or any other value gives false.
        isArrived = in.readInt() == 0 ? true : false;
        mBeaconMac = in.createStringArray();
        mBeaconMajorMinor = in.createStringArray();
        // Uses CREATOR for every element, which calls back into the parcel constructor and this
        // method, mirroring the recursive write.
        mItems_Spot = in.createTypedArrayList(CREATOR);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor needing special handling.
        return 0;
    }

    /**
     * Android looks up this static field when unparcelling: createFromParcel rebuilds one spot,
     * and newArray sizes arrays of spots.
     */
    public static final Creator CREATOR = new Creator() {
        public Item_Spot createFromParcel(Parcel in) {
            return new Item_Spot(in);
        }

        public Item_Spot[] newArray(int size) {
            return new Item_Spot[size];
        }
    };
}
