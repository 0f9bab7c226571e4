/*
 * Reads a local m3u8 playlist whose segment URIs embed a wall-clock stamp, and builds from it
 * segments, merged time ranges and start markers used to map between playback offsets and
 * wall-clock times. loadPlaylist parses the file and hands it to parseSegments. In full-timeline
 * mode that method rebuilds only the timeline; otherwise it clears and rebuilds segments, ranges,
 * markers and timeline together. The seek helpers then read these lists, scaling each segment's
 * real-time span by 1, 2 or 4 according to speedIndex. All four are copy-on-write lists, so
 * iterating them does not throw when a reload modifies them.
 */
package com.syvolin.cloud.newCloud.util;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.base.log.AppLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudVideoParser {
    private CopyOnWriteArrayList<Segment> segments;
    /**
     * Spans of wall-clock time with footage, each made by merging segments separated by gaps of at
     * most one segment duration.
     */
    private CopyOnWriteArrayList<Range> ranges;
    /**
     * Segments used for offset and time conversion; created and cleared while holding this
     * object's lock.
     */
    private CopyOnWriteArrayList<Segment> timeline;
    /**
     * Wall-clock start times where a run of footage begins.
     */
    private CopyOnWriteArrayList<Marker> markers;
    /**
     * Matches a stamp of four year digits then Y, and two digits each followed by M, D, H, M and
     * S.
     */
    static Pattern pattern = Pattern.compile("(\\d{4}Y\\d{2}M\\d{2}D\\d{2}H\\d{2}M\\d{2}S)");
    /**
     * Track durations arrive in seconds and are stored in milliseconds; start times come from the
     * URI stamp, or 0 if it has none.
     */
    private void parseSegments(Playlist playlist, boolean isLoadAllTimeline, boolean canFastForward, int speedIndex, ServerInfo.ServerLocation server) {
        if (playlist == null) {
            return;
        }
        List<TrackData> playlistSegments = playlist.getMediaPlaylist().getTracks();
        if (segments == null) {
            segments = new CopyOnWriteArrayList<Segment>();
        }
        if (ranges == null) {
            ranges = new CopyOnWriteArrayList<Range>();
        }
        if (markers == null) {
            markers = new CopyOnWriteArrayList<Marker>();
        }
        synchronized (this){
            if(timeline == null){
                timeline = new CopyOnWriteArrayList<Segment>();
            }
        }

        // Partial mode empties all four lists first, so each load replaces the previous result
        // instead of appending to it.
        if(!isLoadAllTimeline){
            markers.clear();
            segments.clear();
            ranges.clear();
            synchronized (this){
                if(timeline!=null){
                    timeline.clear();
                }
            }
        }else {
            // Full-timeline mode leaves segments, ranges and markers as they were and replaces
            // only the timeline.
            synchronized (this){
                timeline.clear();
            }
            for (TrackData segment : playlistSegments) {
                Segment seg = new Segment();
                seg.duration = (long) (segment.getTrackInfo().duration * 1000);
                seg.url = segment.getUri();
                // Holds the inverse of the track's discontinuity tag, so a tagged track gets false
                // here.
                seg.discontinuity = !segment.hasDiscontinuity();
                seg.startTime = parseTimestamp(seg.url, server);
                synchronized (this){
                    timeline.add(seg);
                }
            }
            return;
        }
        Range lastRange = null;
        long lastSegmentEnd = 0;
        for (TrackData segment : playlistSegments) {
            Segment seg = new Segment();
            seg.duration = (long) (segment.getTrackInfo().duration * 1000);
            seg.url = segment.getUri();
            seg.discontinuity = !segment.hasDiscontinuity();
            seg.startTime = parseTimestamp(seg.url, server);
            // Adds a marker for each track carrying a discontinuity tag.
            if (!seg.discontinuity) {
                Marker marker = new Marker();
                marker.startTime = seg.startTime;
                markers.add(marker);
            }

            // When a later segment arrives and the first segment starts before the earliest
            // marker, or no marker exists, a marker is inserted at the first segment's start.
            // Afterwards markers.get(0) equals that start, so this fires at most once per load.
            if (segments != null && segments.size() > 0 && markers != null && (markers.size() == 0 || markers.get(0).startTime > segments.get(0).startTime) && seg.startTime > segments.get(0).startTime) {
                Marker marker = new Marker();
                marker.startTime = segments.get(0).startTime;
                markers.add(0, marker);
            }
            // At fast-forward speeds each segment covers its duration times the speed factor
            if (!canFastForward || speedIndex < 2) {
                // A lastSegmentEnd of 0 means no range exists yet, so the first segment always
                // opens one. Example: ranges A at 1000000 for 10000 ms and B at 1015000 for 10000
                // ms have a gap of 5000, which is at most 10000, so the range grows to end 1025000
                // with length 25000. A segment at 1040000 has a gap of 15000 and opens a new
                // range.
                if (lastSegmentEnd != 0 && seg.startTime - lastSegmentEnd <= seg.duration) {
                    lastRange.length = seg.startTime - lastRange.start + seg.duration;
                    lastRange.end = seg.startTime + seg.duration;
                } else {
                    lastRange = new Range();
                    lastRange.start = seg.startTime;
                    lastRange.length = seg.duration;
                    lastRange.end = lastRange.start + lastRange.length;
                    ranges.add(lastRange);

                }
                lastSegmentEnd = seg.startTime + seg.duration;
            } else if (speedIndex < 4) {
                // The merge test still compares the gap with one duration, but each segment
                // stretches the range by twice its duration. A new range here also gets a marker
                // unless the last marker already has that start.
                if (lastSegmentEnd != 0 && seg.startTime - lastSegmentEnd <= (seg.duration)) {
                    lastRange.length = seg.startTime - lastRange.start + (seg.duration * 2);
                    lastRange.end = seg.startTime + (seg.duration * 2);
                } else {
                    lastRange = new Range();
                    lastRange.start = seg.startTime;
                    lastRange.length = seg.duration * 2;
                    lastRange.end = lastRange.start + lastRange.length;
                    if (markers.isEmpty() || markers.get(markers.size() - 1).startTime != seg.startTime) {
                        Marker marker = new Marker();
                        marker.startTime = seg.startTime;
                        markers.add(marker);
                    }
                    ranges.add(lastRange);
                }
                lastSegmentEnd = seg.startTime + (seg.duration * 2);
            } else {
                // Uses four times the duration; otherwise works like the double-speed branch.
                if (lastSegmentEnd != 0 && seg.startTime - lastSegmentEnd <= (seg.duration)) {
                    lastRange.length = seg.startTime - lastRange.start + (seg.duration * 4);
                    lastRange.end = seg.startTime + (seg.duration * 4);
                } else {
                    lastRange = new Range();
                    lastRange.start = seg.startTime;
                    lastRange.length = seg.duration * 4;
                    lastRange.end = lastRange.start + lastRange.length;
                    if (markers.isEmpty() || markers.get(markers.size() - 1).startTime != seg.startTime) {
                        Marker marker = new Marker();
                        marker.startTime = seg.startTime;
                        markers.add(marker);
                    }
                    ranges.add(lastRange);

                }
                lastSegmentEnd = seg.startTime + (seg.duration * 4);
            }
            // Both lists receive the same Segment objects, so after a partial load they hold
            // identical entries.
            segments.add(seg);
            timeline.add(seg);
        }
    }

    /**
     * Returns epoch milliseconds, reading the stamp as UTC+8 for the CHINA server and UTC for
     * every other server. Returns 0 when no stamp matches or parsing fails.
     */
    public static long parseTimestamp(String segmentUrl, ServerInfo.ServerLocation server) {
        Matcher matcher = pattern.matcher(segmentUrl);
        if (matcher.find()) {
            String timeString = matcher.group(0);
            // SimpleDateFormat keeps mutable parse state, so a fresh instance per call avoids
            // sharing it between threads.
            DateFormat df = new SimpleDateFormat("yyyy'Y'MM'M'dd'D'HH'H'mm'M'ss'S'");
            if (server == ServerInfo.ServerLocation.CHINA) {
                df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            } else {
                df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            }
            try {
                return df.parse(timeString).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Sums timeline durations until the offset falls inside a segment, then steps back from that
     * segment's scaled end. Example at speedIndex 2, with 10000 ms segments starting at T and
     * T+30000 and offset 15000: len reaches 20000 in the second segment, so time =
     * T+30000+20000-(5000*2) = T+40000.
     */
    public SeekResult getTimeForOffset(int offset, int speedIndex) {
        long len = 0;
        long time = 0;
        if (timeline != null) {
            for (Segment segment : timeline) {
                len += segment.duration;
                if (offset < len) {
                    if (speedIndex == 1) {
                        time = (segment.startTime + segment.duration) - (len - offset);
                    } else if (speedIndex == 2) {
                        time = segment.startTime + segment.duration * 2 - (len - offset) * 2;
                    } else {
                        time = segment.startTime + segment.duration * 4 - (len - offset) * 4;
                    }
                    break;
                }
            }
            // An offset past the total duration, or a computed time of exactly 0, falls back to
            // the last segment's start.
            if (time == 0 && timeline.size() > 0) {
                time = timeline.get(timeline.size() - 1).startTime;
            }
        }
        return new SeekResult(offset, time);
    }

    /**
     * Same mapping as getTimeForOffset, except that an offset beyond every segment yields the last
     * segment's end rather than its start. An empty or null timeline yields 0.
     */
    public SeekResult getTimeForOffsetFromEnd(int offset, int speedIndex) {
        long len = 0;
        long time = 0;
        if (timeline != null) {
            for (Segment segment : timeline) {
                len += segment.duration;
                if (offset < len) {
                    if (speedIndex == 1) {
                        time = (segment.startTime + segment.duration) - (len - offset);
                    } else if (speedIndex == 2) {
                        time = segment.startTime + segment.duration * 2 - (len - offset) * 2;
                    } else {
                        time = segment.startTime + segment.duration * 4 - (len - offset) * 4;
                    }
                    break;
                }
                time = timeline.get(timeline.size() - 1).startTime + timeline.get(timeline.size() - 1).duration;
            }
        }
        return new SeekResult(offset, time);
    }

    public CopyOnWriteArrayList<Marker> getMarkers() {
        return markers;
    }

    public static class SeekResult {
        public int position;
        public long timestamp;

        public SeekResult(int position, long timestamp) {
            this.position = position;
            this.timestamp = timestamp;
        }
    }

    public static class Segment {
        public long startTime;
        public long duration;
        public String url;
        public boolean discontinuity;

    }

    public static class Range {
        public long start;
        public long length;
        public long end;
    }

    public static class Marker {
        public long startTime;
    }

    /**
     * Works on segments rather than timeline. It adds the durations of segments lying wholly
     * before the time, plus the elapsed part of the segment that contains it. Returns null before
     * any load. Example: segments at S and S+10000, each 10000 ms long, with timestamp S+12000,
     * give position 10000+2000+1000 = 13000.
     */
    public SeekResult getPositionForTime(long timestamp) {
        if (segments == null) {
            return null;
        }
        int position = 0;
        long claimedTime = 0;
        long startTime = segments.size() > 0 ? segments.get(0).startTime : 0;
        long endTime = segments.size() > 0 ? segments.get(0).startTime + segments.get(0).duration : 0;
        for (Segment segment : segments) {
            // startTime stays at the first segment's start, so an earlier time clamps to that
            // start with position 0.
            if (timestamp < startTime) {
                claimedTime = startTime;
                break;
            } else {
                claimedTime = segment.startTime;
                if (timestamp >= claimedTime && timestamp <= claimedTime + segment.duration) {
                    position += timestamp - claimedTime;
                    claimedTime = timestamp;
                    break;
                } else if (timestamp < claimedTime && timestamp > endTime) {
                    break;
                } else {
                    position += (int) segment.duration;
                    endTime = claimedTime + segment.duration;
                    claimedTime += segment.duration;
                    // Passing the last segment pulls the position back 2000 ms, provided the
                    // position exceeds 2000.
                    if (segments.get(segments.size() - 1) == segment && position > 2000) {
                        position -= 2000;
                    }
                }
            }
        }
        // Clamps the time to the end of the last range.
        if (ranges != null && !ranges.isEmpty() && claimedTime > ranges.get(ranges.size() - 1).end) {
            claimedTime = ranges.get(ranges.size() - 1).end;
        }
        // Shifts every result forward by 1000 ms.
        position += 1000;
        return new SeekResult(position, claimedTime);
    }

    /**
     * Finds the timeline segment whose start precedes the seek time while the next segment's start
     * follows it. It adds the full durations of earlier segments plus the real time elapsed in
     * this segment, divided by 2 or 4 at faster speeds. A time at or after the last start maps to
     * total duration minus 30000 ms. A time at or before the first start, or an empty timeline,
     * gives 0.
     */
    public SeekResult getPositionForTimeAtSpeed(long mSeekTime, int speedIndex) {
        int offsetTime = 0;
        if (timeline != null && timeline.size() > 0 && mSeekTime > timeline.get(0).startTime && mSeekTime < timeline.get(timeline.size() - 1).startTime) {
            for (int i = 0; i < timeline.size() - 1; i++) {
                if (mSeekTime >= timeline.get(i).startTime && mSeekTime < timeline.get(i + 1).startTime) {

                    if(speedIndex == 1){
                        if(mSeekTime - timeline.get(i).startTime <= timeline.get(i).duration){
                            offsetTime += mSeekTime - timeline.get(i).startTime;
                        }else{
                            offsetTime += timeline.get(i).duration;
                        }
                    }else if(speedIndex == 2){
                        // A time beyond the segment's doubled span counts the whole segment.
                        if (mSeekTime >= (timeline.get(i).startTime + timeline.get(i).duration * 2)) {
                            offsetTime += timeline.get(i).duration;
                            break;
                        }else if(((timeline.get(i).startTime + timeline.get(i).duration * 2)  - mSeekTime) / 2 <= timeline.get(i).duration){
                            // Otherwise adds half the real time elapsed since the segment start.
                            offsetTime += (mSeekTime - timeline.get(i).startTime) / 2;
                        }else{
                            offsetTime += timeline.get(i).duration;
                        }

                    }else{
                        if (mSeekTime >= (timeline.get(i).startTime + timeline.get(i).duration * 4)) {
                            offsetTime += timeline.get(i).duration;
                            break;
                        }else if(((timeline.get(i).startTime + timeline.get(i).duration * 4)  - mSeekTime) / 4 <= timeline.get(i).duration){
                            offsetTime += (mSeekTime - timeline.get(i).startTime) / 4;
                        }else{
                            offsetTime += timeline.get(i).duration;
                        }

                    }
                    break;
                }
                // Each segment before the matching one contributes its full duration.
                offsetTime += timeline.get(i).duration;
            }
        }else if(timeline != null && timeline.size() > 0 && mSeekTime > timeline.get(0).startTime && mSeekTime >= timeline.get(timeline.size() - 1).startTime){
            for (Segment segment : timeline) {
                offsetTime += segment.duration;
            }
            offsetTime = offsetTime - 30 * 1000;
        }
        return new SeekResult(offsetTime, mSeekTime);
    }


    public CopyOnWriteArrayList<Range> getRanges() {
        return ranges;
    }

    public CopyOnWriteArrayList<Segment> getSegments() {
        return segments;
    }

    /**
     * playlistUrl is opened as a local file path and parsed leniently. Any exception from opening,
     * parsing or building the lists is rethrown as ParserException carrying only its message, and
     * a stream that was opened is closed afterwards.
     */
    public void loadPlaylist(String playlistUrl, boolean isLoadAllTimeline, boolean canFastForward, int speedIndex, ServerInfo.ServerLocation server) throws IOException, ParserException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(playlistUrl);
            PlaylistParser parser = new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT);
            Playlist parsedPlaylist = parser.parse();
            AppLogger.debugTagged("timing","time2:"+ System.currentTimeMillis());
            parseSegments(parsedPlaylist, isLoadAllTimeline, canFastForward, speedIndex, server);
            AppLogger.debugTagged("timing","time3:"+ System.currentTimeMillis());
        } catch (Exception e) {
            throw new ParserException(e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the contents in place, keeping the same list object so that lists already returned
     * by getSegments show the new entries. Ranges, markers and timeline are not rebuilt.
     */
    public void setSegments(List<Segment> segments) {
        if (this.segments == null) {
            this.segments = new CopyOnWriteArrayList<Segment>();
        }
        this.segments.clear();
        this.segments.addAll(segments);
    }

    public static class ParserException extends Exception {
        public ParserException(String message) {
            super(message);
        }
    }
}
