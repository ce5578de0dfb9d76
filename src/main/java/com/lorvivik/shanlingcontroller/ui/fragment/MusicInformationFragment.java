/*
 * Shows details of the current track: album, year, size, location, style, bit rate, bit depth and
 * sample rate. initViewsAndEvents fills these from PlayManager's playing music. Because
 * isBindEventBusHere returns true, onEventComing refills them whenever an event with code 6
 * carries a MetaChangedEvent with non-null music. setSongInforMation writes each label as a
 * localized title, a colon and a value, using the unknown string where a value is missing.
 * getTrackIndex reads the sample rate from the file itself through MediaExtractor.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.event.MetaChangedEvent;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.utils.FormatUtil;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class MusicInformationFragment extends BaseLazyFragment {


    @BindView(R.id.tv_ablum)
    TextView tvAblum;
    @BindView(R.id.tv_style)
    TextView tvStyle;
    @BindView(R.id.tv_size)
    TextView tvSize;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.tv_Bit_depth)
    TextView tvBitDepth;
    @BindView(R.id.tv_Bit_rate)
    TextView tvBitRate;
    @BindView(R.id.tv_Sampling_Rate)
    TextView tvSamplingRate;
    @BindView(R.id.tv_postion)
    TextView tvPostion;

    /**
     * Created anew in each getTrackIndex call and released in its finally block, so one extractor
     * is never reused between tracks.
     */
    private MediaExtractor extractor;


    private void setSongInforMation(Music music) {
        // A null music sets every label, sample rate included, to unknown. The non-null branch
        // sets the sample rate through getTrackIndex instead.
        if (music != null) {
            // The album counts as missing when it is empty or equal to MediaStore.UNKNOWN_STRING,
            // the media store's placeholder for an unknown value.
            if (!TextUtils.isEmpty(music.getAlbum()) && !music.getAlbum().equals(MediaStore.UNKNOWN_STRING)) {
                tvAblum.setText(getString(R.string.album) + ": " + music.getAlbum());
            } else {
                tvAblum.setText(getString(R.string.album) + ": " + getString(R.string.unknown));
            }
            if (TextUtils.isEmpty(music.getYear())) {
                tvAge.setText(getString(R.string.age) + ": " + getString(R.string.unknown));
            } else {
                tvAge.setText(getString(R.string.age) + ": " + music.getYear());
            }
            tvSize.setText(getString(R.string.size) + ": " + FormatUtil.INSTANCE.formatSize(music.getFileSize()));
            tvPostion.setText(getString(R.string.position) + ": " + music.getUri());
            // Style is compared with the literal "Unknown". equals is called on the result of
            // getStyle(), so that result must be non-null here.
            if (music.getStyle().equals("Unknown")) {
                tvStyle.setText(getString(R.string.style) + ": " + getString(R.string.unknown));
            } else {
                tvStyle.setText(getString(R.string.style) + ": " + music.getStyle());
            }
            // The bit rate is shown as given with a Kbps suffix; for example, 320 becomes "320
            // Kbps".
            tvBitRate.setText(getString(R.string.Bit_rate) + ": " + music.getBit() + " Kbps");
            // Bit depth is always shown as 16 bit, whatever the file.
            tvBitDepth.setText(getString(R.string.Bit_depth) + ": " +"16 bit");
            // The music URI is passed as the path that MediaExtractor opens.
            getTrackIndex(music.getUri());

        } else {
            tvAblum.setText(getString(R.string.album) + ": " + getString(R.string.unknown));
            tvStyle.setText(getString(R.string.style) + ": " + getString(R.string.unknown));
            tvSize.setText(getString(R.string.size) + ": " + getString(R.string.unknown));
            tvAge.setText(getString(R.string.age) + ": " + getString(R.string.unknown));
            tvBitDepth.setText(getString(R.string.Bit_depth) + ": " + getString(R.string.unknown));
            tvBitRate.setText(getString(R.string.Bit_rate) + ": " + getString(R.string.unknown));
            tvSamplingRate.setText(getString(R.string.Sampling_Rate) + ": " + getString(R.string.unknown));
            tvPostion.setText(getString(R.string.position) + ": " + getString(R.string.unknown));
        }

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Only code 6 is handled, and its data is cast to MetaChangedEvent. An event with null
        // music leaves the labels as they were.
        if (eventCenter.getEventCode() == 6) {
            MetaChangedEvent metaChangedEvent = (MetaChangedEvent) eventCenter.getData();
            if (metaChangedEvent.getMusic() != null)
                setSongInforMation(metaChangedEvent.getMusic());
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_musicinformation;
    }

    @Override
    protected void onLazyLoad() {
    }

    @Override
    protected void initViewsAndEvents() {
        // Shows the playing track right away, or unknown everywhere when PlayManager returns null.
        setSongInforMation(PlayManager.getPlayingMusic());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the sample rate of the first track, falling back to 44 Khz.
     */
    private void getTrackIndex(String path) {
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // A file with no tracks falls back to 44 Khz. So do a null format, a zero rate and any
            // exception, including a failed setDataSource.
            if (extractor.getTrackCount() == 0) {
                tvSamplingRate.setText(getString(R.string.Sampling_Rate) + ": " + "44 Khz");
            } else {
                MediaFormat mediaFormat = extractor.getTrackFormat(0);
                if (mediaFormat == null) {
                    tvSamplingRate.setText(getString(R.string.Sampling_Rate) + ": " + "44 Khz");
                } else {
                    // Only track 0 is read. The rate is in Hz and is divided by 1000 with integer
                    // division, so 44100 shows as 44 Khz and 48000 as 48 Khz. A track without a
                    // sample-rate key makes getInteger throw, and the catch turns that into the
                    // fallback.
                    int samplerate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (samplerate != 0) {
                        tvSamplingRate.setText(getString(R.string.Sampling_Rate) + ": " + samplerate / 1000 + " Khz");
                    } else {
                        tvSamplingRate.setText(getString(R.string.Sampling_Rate) + ": " + "44 Khz");
                    }
                }
            }
        } catch (Exception e) {
            tvSamplingRate.setText(getString(R.string.Sampling_Rate) + ": " + "44 Khz");
            e.printStackTrace();
        } finally {
            // release runs on every path, success or failure, freeing the extractor's native
            // resources.
            extractor.release();
        }
    }
}
