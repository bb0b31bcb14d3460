/*
 * Holds one saved video's database id, file path, formatted time and duration string; VideoInfoDao
 * maps these to the _id, loadurl, formattime and VideoDuration columns.
 */
package com.lordavia.videoformatconversion.model;

public class VideoInfo {
    private int id;
    private String filePath;//文件路径
    private String formatTime;//格式化时间

    public String getFormatTime() {
        return formatTime;
    }

    private String duration;//播放时间

    /**
     * Leaves formatTime null.
     */
    public VideoInfo(int id, String filePath, String duration) {
        this.id = id;
        this.filePath = filePath;
        this.duration = duration;
    }

    /**
     * Leaves id at 0; insertVideo does not write the id, so this form suits new rows.
     */
    public VideoInfo(String filePath, String formatTime, String duration) {
        this.filePath = filePath;
        this.formatTime = formatTime;
        this.duration = duration;
    }

    /**
     * queryAll uses this to rebuild a stored row with all four fields.
     */
    public VideoInfo(int id, String filePath, String formattime, String duration) {
        this.id = id;
        this.filePath = filePath;
        this.formatTime = formattime;
        this.duration = duration;
    }


    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "id=" + id +
                ", filepath='" + filePath + '\'' +
                ", formattime='" + formatTime + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
