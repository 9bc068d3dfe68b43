/*
 * Holds the options parsed from one media request so that the chosen media business can read them.
 * MediaController.parseDetail creates a fresh instance for each request and fills it through the
 * setters from JSON keys. Fields it never sets keep the Java defaults of false, 0 or null.
 * MediaController then reads isWithFile, getUploadVideo, isOnlyAlbumVideo and isByCamera to pick a
 * business, and chooseVideoCover checks getLocalIndexPath. The class only stores values and does
 * no validation or cross-field checks.
 */
package com.zxy.studentapp.business.media.bean;

public class DispatcherDetailBean {

    private boolean onlyAlbumVideo;
    private boolean useCloudFile;
    private String takePicOption;
    private boolean keepRecordVideo;
    /**
     * Filled from the "keyurl" key of both video and file elements, so a later element of either
     * type overwrites an earlier one.
     */
    private String keyfileUrl;
    private String companyId;
    private String recordVideoOption;
    /**
     * parseDetail sets this to -1 when a video element has no videoMaxSize key. It stays 0 when
     * the request has no video element at all.
     */
    private long videoMaxSize;
    /**
     * Same rule as videoMaxSize: -1 when a photo or video element omits pathJoin, and 0 when
     * neither type appears.
     */
    private int pathJoin;
    private String extParam;
    private boolean allowsEditing;
    private int imgSizeLimit;
    /**
     * Only photo elements fill this. chooseVideoCover rejects the request with a toast when it is
     * empty or names a file that does not exist.
     */
    private String localIndexPath;

    public void setExtParam(String extParam) {
        this.extParam = extParam;
    }
    public String getExtParam(){
        return extParam;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public boolean isUseCloudFile() {
        return useCloudFile;
    }

    public void setUseCloudFile(boolean useCloudFile) {
        this.useCloudFile = useCloudFile;
    }


    public String getTakePicOption() {
        return takePicOption;
    }

    public void setTakePicOption(String takePicOption) {
        this.takePicOption = takePicOption;
    }

    public String getRecordVideoOption() {
        return recordVideoOption;
    }

    public void setRecordVideoOption(String recordVideoOption) {
        this.recordVideoOption = recordVideoOption;
    }

    public String getKeyfileUrl() {
        return keyfileUrl;
    }

    public void setKeyfileUrl(String keyfileUrl) {
        this.keyfileUrl = keyfileUrl;
    }

    /**
     * parseDetail sets this and withShortVideo from the same test, num not equal to 0, so both are
     * false when num is missing. openShortVideo afterwards forces only withShortVideo to true.
     */
    private boolean needVideo;


    public long getVideoMaxSize() {
        return videoMaxSize;
    }

    public void setVideoMaxSize(long videoMaxSize) {
        this.videoMaxSize = videoMaxSize;
    }




    public void setPathJoin(int pathJoin) {
        this.pathJoin = pathJoin;
    }
    public int getPathJoin(){
        return pathJoin;
    }

    public boolean isAllowsEditing() {
        return allowsEditing;
    }

    public void setAllowsEditing(boolean allowsEditing) {
        this.allowsEditing = allowsEditing;
    }

    public void setImgSizeLimit(int imgSizeLimit) {
        this.imgSizeLimit = imgSizeLimit;
    }
    public int getImgSizeLimit(){
        return imgSizeLimit;
    }

    public String getLocalIndexPath() {
        return localIndexPath;
    }

    public void setLocalIndexPath(String localIndexPath) {
        this.localIndexPath = localIndexPath;
    }

    public boolean isKeepRecordVideo() {
        return keepRecordVideo;
    }

    public void setKeepRecordVideo(boolean keepRecordVideo) {
        this.keepRecordVideo = keepRecordVideo;
    }

    public boolean isVideoNeedProgress() {
        return videoNeedProgress;
    }

    public void setVideoNeedProgress(boolean videoNeedProgress) {
        this.videoNeedProgress = videoNeedProgress;
    }

    private boolean videoNeedProgress;

    public boolean isOnlyAlbumVideo() {
        return onlyAlbumVideo;
    }

    public void setOnlyAlbumVideo(boolean onlyAlbumVideo) {
        this.onlyAlbumVideo = onlyAlbumVideo;
    }

    private boolean frontPictureCamera;

    public boolean isFrontPictureCamera() {
        return frontPictureCamera;
    }

    public void setFrontPictureCamera(boolean frontPictureCamera) {
        this.frontPictureCamera = frontPictureCamera;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * picUrl, videoUrl and fileUrl each come from the "url" key of the matching element type.
     */
    private String picUrl;

    private String videoUrl;

    private String fileUrl;

    public boolean isScreenSwitch() {
        return screenSwitch;
    }

    public void setScreenSwitch(boolean screenSwitch) {
        this.screenSwitch = screenSwitch;
    }

    private boolean screenSwitch;


    private boolean withShortVideo;

    public boolean isWithShortVideo() {
        return withShortVideo;
    }

    public void setWithShortVideo(boolean withShortVideo) {
        this.withShortVideo = withShortVideo;
    }

    /**
     * Holds the same video "url" value as videoUrl. A non-empty value sends uiConsumer to
     * OnlyVideoBusiness or PictureAndVideoBusiness.
     */
    private String uploadVideo;

    public String getUploadVideo() {
        return uploadVideo;
    }

    public void setUploadVideo(String uploadVideo) {
        this.uploadVideo = uploadVideo;
    }

    /**
     * uiConsumer checks this only when neither withFile nor a non-empty uploadVideo has already
     * chosen a business.
     */
    private boolean byCamera;

    public boolean isByCamera() {
        return byCamera;
    }

    public void setByCamera(boolean byCamera) {
        this.byCamera = byCamera;
    }


    /**
     * Only ever set to true, by a file element. In uiConsumer it takes priority over every other
     * choice except onlyPhotoType 1 or 2.
     */
    private boolean withFile;

    public boolean isWithFile() {
        return withFile;
    }

    public void setWithFile(boolean withFile) {
        this.withFile = withFile;
    }

    private boolean isLongVideo;

    public boolean isLongVideo() {
        return isLongVideo;
    }

    public void setLongVideo(boolean longVideo) {
        isLongVideo = longVideo;
    }

    public boolean isNeedVideo() {
        return needVideo;
    }

    public void setNeedVideo(boolean needVideo) {
        this.needVideo = needVideo;
    }

    /**
     * Taken from a photo element's "num" key; it is 0 when that key is missing.
     */
    private int picNum;

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }


}
