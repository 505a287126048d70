/*
 * Serializable record of one scheduled topic: text, venue, start and end times, several flags, an
 * access code, speaker and beacon lists, a parallel-parent id and a category. The twelve-argument
 * constructor fills the scalar fields but not speakers, iBeacons, category, attendanceMarked or
 * bookmarked, which stay null or false until their setters run. Getters return the stored objects
 * directly, so changing a returned Date or list changes this topic.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TopicPO implements Serializable {

    private static final long serialVersionUID = 1L;
    private Integer id;
    private String topic;
    private String description;
    private String venue;
    private Date startDatetime;
    private Date endDatetime;
    /**
     * Boxed like the three flags below, so each can be null when unset; using one directly in a
     * condition then throws NullPointerException on unboxing.
     */
    private Boolean isParallel;
    private Boolean showDetail;
    private Boolean lockResource;
    private Boolean survey;
    private String accessCode;
    private List<SpeakerPO> speakers;
    /**
     * Accessors are getiBeacons and setiBeacons with a lowercase i, so property-name mapping must
     * use that spelling.
     */
    private List<TopicBeaconPO> iBeacons;
    /**
     * Primitive, so it starts false and can never be null, unlike the Boolean flags above.
     */
    private boolean attendanceMarked;
    /**
     * Null for topics built through the no-argument constructor; it is set only by the full
     * constructor or its setter.
     */
    private Integer parallelParentId;
    private boolean bookmarked;
    /**
     * The explicit null matches the default; category stays unset until setCategory runs.
     */
    private Integer category = null;

    public TopicPO() {
    }

    /**
     * Parameters follow field order; four adjacent Booleans and two adjacent Dates mean swapped
     * arguments still compile.
     */
    public TopicPO(Integer id, String topic, String description, String venue, Date startDatetime,
            Date endDatetime, Boolean isParallel, Boolean showDetail, Boolean lockResource,
            Boolean survey, String accessCode, Integer parallelParentId) {
        this.id = id;
        this.topic = topic;
        this.description = description;
        this.venue = venue;
        this.startDatetime = startDatetime;
        this.endDatetime = endDatetime;
        this.isParallel = isParallel;
        this.showDetail = showDetail;
        this.lockResource = lockResource;
        this.survey = survey;
        this.accessCode = accessCode;
        this.parallelParentId = parallelParentId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public Date getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(Date startDatetime) {
        this.startDatetime = startDatetime;
    }

    public Date getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(Date endDatetime) {
        this.endDatetime = endDatetime;
    }

    public Boolean getIsParallel() {
        return isParallel;
    }

    public void setIsParallel(Boolean isParallel) {
        this.isParallel = isParallel;
    }

    public Boolean getShowDetail() {
        return showDetail;
    }

    public void setShowDetail(Boolean showDetail) {
        this.showDetail = showDetail;
    }

    public Boolean getLockResource() {
        return lockResource;
    }

    public void setLockResource(Boolean lockResource) {
        this.lockResource = lockResource;
    }

    public Boolean getSurvey() {
        return survey;
    }

    public void setSurvey(Boolean survey) {
        this.survey = survey;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public List<SpeakerPO> getSpeakers() {
        return speakers;
    }

    public void setSpeakers(List<SpeakerPO> speakers) {
        this.speakers = speakers;
    }

    public List<TopicBeaconPO> getiBeacons() {
        return iBeacons;
    }

    public void setiBeacons(List<TopicBeaconPO> iBeacons) {
        this.iBeacons = iBeacons;
    }

    public boolean isAttendanceMarked() {
        return attendanceMarked;
    }

    public void setAttendanceMarked(boolean attendanceMarked) {
        this.attendanceMarked = attendanceMarked;
    }

    public Integer getParallelParentId() {
        return parallelParentId;
    }

    public void setParallelParentId(Integer parallelParentId) {
        this.parallelParentId = parallelParentId;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    /**
     * Caller must pass a non-null value: the Boolean parameter is unboxed into the primitive
     * field, and null throws NullPointerException.
     */
    public void setBookmarked(Boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

}
