package com.lordavia.videoformatconversion.model;

import static org.junit.Assert.assertEquals;

import com.lordavia.videoformatconversion.db.VideoDbHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoDaoTest {

    @Test
    public void rowsComeBackNewestFirstAndDeleteRemovesOnlyTheMatchingRow() {
        VideoInfoDao dao = new VideoInfoDao(new VideoDbHelper(RuntimeEnvironment.getApplication()));
        dao.insertVideo(new VideoInfo("/a.mp4", "2026-01-01", "10000"));
        dao.insertVideo(new VideoInfo("/b.mp3", "2026-01-02", "20000"));

        List<VideoInfo> rows = dao.queryAll();
        assertEquals(2, rows.size());
        assertEquals("/b.mp3", rows.get(0).getFilePath());
        assertEquals("2026-01-02", rows.get(0).getFormatTime());
        assertEquals("20000", rows.get(0).getDuration());
        assertEquals("/a.mp4", rows.get(1).getFilePath());

        dao.deleteById(rows.get(1).getId());
        assertEquals(1, dao.queryAll().size());
        assertEquals("/b.mp3", dao.queryAll().get(0).getFilePath());

        dao.insertVideo(new VideoInfo("/c.mp4", "2026-01-03", "30000"));
        dao.deleteByUrl("/b.mp3");
        rows = dao.queryAll();
        assertEquals(1, rows.size());
        assertEquals("/c.mp4", rows.get(0).getFilePath());
    }
}
