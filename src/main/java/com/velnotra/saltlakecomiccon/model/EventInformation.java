package com.velnotra.saltlakecomiccon.model;

/**
 * Holder of per-event URLs and flags, filled in through setters after construction.
 */
public class EventInformation {

    private String name;
    private String date;
    private String eventID;
    private String dataURL;
    private String facebookFeedURL;
    private String facebookFeedAuthor;
    private String purchaseTicketsURL;
    private String QRVerificationURL;
    private String orderVerificationURL;
    private String adURL;
    private boolean allowTicketLoading;
    private boolean hasMap;
    private String newsFeedURL;
    private String flickrURL;
    private String youtubeURL;
    private String twitterURL;
    private String instagramURL;


    /**
     * Constructor for the other values.
     * @param name The name of the event
     * @param date The date of the event
     * @param eventID The ID of the event
     */
    public EventInformation(String name, String date, String eventID) {
        this.name = name;
        this.date = date;
        this.eventID = eventID;
    }

    /**
     * Gets the name
     * @return The name of the event
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the event
     * @param name The new name of the event
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the date of the event
     * @return The date of the event
     */
    public String getDate() {
        return date;
    }

    /**
     * Sets the date of the event
     * @param date The new date of the event
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Gets the ID of the event
     * @return The ID of the event
     */
    public String getEventID() {
        return eventID;
    }

    /**
     * Sets the ID of the event
     * @param eventID The new ID of the event
     */
    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    /**
     * Gets the URL for the app data on this event
     * @return The URL for the app data on this event
     */
    public String getDataURL() {
        return dataURL;
    }

    /**
     * Sets the URL for the app data on this event
     * @param dataURL The new URL for the app data
     */
    public void setDataURL(String dataURL) {
        this.dataURL = dataURL;
    }


    public String getFacebookFeedURL(){
        return facebookFeedURL;
    }

    public void setFacebookFeedURL(String facebookFeedURL){
        this.facebookFeedURL = facebookFeedURL;
    }

    public String getFacebookFeedAuthor(){
        return facebookFeedAuthor;
    }

    public void setFacebookFeedAuthor(String author){
        this.facebookFeedAuthor = author;
    }

    /**
     * Gets the URL to purchase tickets or extra products
     * @return The URL to purchase tickets or extra products
     */
    public String getPurchaseTicketsURL() {
        return purchaseTicketsURL;
    }

    /**
     * Sets the URL to purchase tickets or extra products
     * @param purchaseTicketsURL The new URL to purchase tickets or products
     */
    public void setPurchaseTicketsURL(String purchaseTicketsURL) {
        this.purchaseTicketsURL = purchaseTicketsURL;
    }

    /**
     * The root URL for the picture images; to be used for exhibitors, guests, and events
     */
    private String imageRootURL;

    /**
     * The URL for the small picture images; to be used for exhibitors
     */
    private String smallURL;

    /**
     * The URL for the thumbnail images; to be used for the NewsFeed
     */
    private String thumbURL;

    /**
     * Sets the root URL
     * @param imageRootURL The root URL
     */
    public void setImageRootURL(String imageRootURL) {
        this.imageRootURL = imageRootURL;
    }

    /**
     * Sets the small URL
     * @param smallURL The small URL
     */
    public void setSmallURL(String smallURL) {
        this.smallURL = smallURL;
    }

    /**
     * Sets the thumbnail URL
     * @param thumbURL The thumbnail URL
     */
    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }

    /**
     * Gets the URL for the news feed of the event
     * @return The URL for the news feed of the event
     */
    public String getNewsFeedURL() {
        return newsFeedURL;
    }

    /**
     * Sets the URL for the news feed of the event
     * @param photosURL The new URL for the news feed
     */
    public void setNewsFeedURL(String photosURL) {
        this.newsFeedURL = photosURL;
    }

    /**
     * Gets the URL to the Flickr photos
     * @return The URL for the Flickr photos
     */
    public String getFlickrURL() {
        return flickrURL;
    }

    /**
     * Sets the URL for the Flickr photos
     * @param flickrURL The new URL for the Flickr photos
     */
    public void setFlickrURL(String flickrURL) {
        this.flickrURL = flickrURL;
    }

    /**
     * Gets the URL for the video playlist
     * @return The URL for the video playlist
     */
    public String getYoutubeURL() {
        return youtubeURL;
    }

    /**
     * Sets the URL for the video playlist
     * @param playListURL The new URL for the video playlist
     */
    public void setYoutubeURL(String playListURL) {
        this.youtubeURL = playListURL;
    }

    public String getTwitterURL() { return twitterURL; }

    public void setTwitterURL(String twitterURL) {
        this.twitterURL = twitterURL;
    }

    public String getInstagramURL() { return instagramURL; }

    public void setInstagramURL(String instagramURL) {
        this.instagramURL = instagramURL;
    }

    /**
     * Gets the URL to verify the QR code.
     * @return The URL to verify the QR code.
     */
    public String getQRVerificationURL() {
        return QRVerificationURL;
    }

    /**
     * Sets the URL to verify the QR code.
     * @param QRVerificationURL The new URL to verify the QR code.
     */
    public void setQRVerificationURL(String QRVerificationURL) {
        this.QRVerificationURL = QRVerificationURL;
    }

    /**
     * Gets the URL to verify another order
     * @return The URL to verify another order
     */
    public String getOrderVerificationURL() {
        return orderVerificationURL;
    }

    /**
     * Sets the URL to verify another order
     * @param orderVerificationURL The new URL to verify another order
     */
    public void setOrderVerificationURL(String orderVerificationURL) {
        this.orderVerificationURL = orderVerificationURL;
    }

    public String getAdURL() {
        return adURL;
    }

    public void setAdURL(String adURL) {
        this.adURL = adURL;
    }

    /**
     * Gets whether ticket loading is allowed
     * @return True if ticket loading is allowed, false otherwise.
     */
    public boolean isAllowTicketLoading() {
        return allowTicketLoading;
    }

    /**
     * Sets whether ticket loading is allowed
     * @param allowTicketLoading True if ticket loading is allowed, false otherwise
     */
    public void setAllowTicketLoading(boolean allowTicketLoading) {
        this.allowTicketLoading = allowTicketLoading;
    }

    /**
     * Gets whether an event map is available
     * @return True if an event map is available, false otherwise
     */
    public boolean isHasMap() {
        return hasMap;
    }

    /**
     * Sets whether an event map is available
     * @param hasMap True if an event map is available, false otherwise
     */
    public void setHasMap(boolean hasMap) {
        this.hasMap = hasMap;
    }

    /**
     * Gets the root URL for media, such as pictures of exhibitors
     * @return The root URL for media, such as pictures of exhibitors
     */
    public String getImageRootURL() {
        // Returns a fixed address; the value given to setImageRootURL is not read here.
        return "https://media-cache.example/attachments/media/med";
    }

    /**
     * Gets the small URL for media, such as pictures of exhibitors
     * @return The small URL for media, such as pictures of exhibitors
     */
    public String getSmallURL() {
        // Returns a fixed address; the value given to setSmallURL is not read here.
        return "https://media-cache.example/attachments/media/small";
    }

    /**
     * Gets the URL for the thumbnails
     * @return The URL for the thumbnails
     */
    public String getThumbURL() {
        // Returns a fixed address; the value given to setThumbURL is not read here.
        return "https://media-cache.example/attachments/media/thumb";
    }

}
