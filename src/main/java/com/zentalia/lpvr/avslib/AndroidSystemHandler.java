/*
 * Reads an AVS multipart response part by part, turning JSON parts into directives and binary
 * parts into audio keyed by content ID, and hands each directive to LPAVSManager or LPAVSPlayer.
 * TemplateRuntime directives become display messages sent straight through the manager; all other
 * directives are parsed into AvsItem objects and queued. A speech or audio directive must wait for
 * its audio part, which may arrive before or after its JSON. Audio is therefore kept in a map
 * shared across responses, and directives in a per-response queue; every new part triggers a
 * matching pass, then in-order dispatch of the queue's ready head.
 */
package com.zentalia.lpvr.avslib;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zentalia.lpvr.avslib.responseparser.ResponseParser;
import com.zentalia.lpvr.lpvrbean.LPAVSDirective;
import com.zentalia.lpvr.lpvrbean.event.LPAVSEvent;
import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;
import com.zentalia.lpvr.lpvrbean.interfaces.alerts.AvsDeleteAlertItem;
import com.zentalia.lpvr.lpvrbean.interfaces.alerts.AvsSetAlertItem;
import com.zentalia.lpvr.lpvrbean.interfaces.audioplayer.AvsPlayAudioItem;
import com.zentalia.lpvr.lpvrbean.interfaces.audioplayer.AvsPlayItem;
import com.zentalia.lpvr.lpvrbean.interfaces.comms.CommsDirective;
import com.zentalia.lpvr.lpvrbean.interfaces.donotdisturb.AvsSetDoNotDisturb;
import com.zentalia.lpvr.lpvrbean.interfaces.navigation.AvsCancelNavigation;
import com.zentalia.lpvr.lpvrbean.interfaces.navigation.AvsSetDestination;
import com.zentalia.lpvr.lpvrbean.interfaces.notifications.AvsClearIndicator;
import com.zentalia.lpvr.lpvrbean.interfaces.notifications.AvsSetIndicator;
import com.zentalia.lpvr.lpvrbean.interfaces.playbackcontrol.AvsClearQueueItem;
import com.zentalia.lpvr.lpvrbean.interfaces.playbackcontrol.AvsStopItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speaker.AvsAdjustVolumeItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speaker.AvsSetMuteItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speaker.AvsSetVolumeItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speechrecognizer.AvsExpectSpeechItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speechrecognizer.AvsStopCaptureItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speechsynthesizer.AvsSpeakItem;
import com.zentalia.lpvr.lpvrbean.interfaces.system.AvsReportSoftwareInfoItem;
import com.zentalia.lpvr.lpvrbean.interfaces.system.AvsResetUserInactivityItem;
import com.zentalia.lpvr.lpvrbean.interfaces.system.AvsSetEndpointItem;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSBodyTemplate1;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSBodyTemplate2;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSImage;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSListTemplate1;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSLocalSearchListTemplate1;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSRenderPlayerInfo;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSWeatherForecast;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSWeatherTemplate;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.bodytemplate2.ImageBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.playerinfo.ContentBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.playerinfo.ControlsBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.weather.CurrentWeatherIconBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.weather.WeatherForecastBean;
import com.zentalia.lpvr.lpvrexception.AvsException;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import okhttp3.ResponseBody;

import org.apache.commons.fileupload.MultipartStream;

/**
 * Parses multipart AVS responses and dispatches the resulting directives.
 */
public class AndroidSystemHandler {
    
    /**
     * Audio bytes keyed by "cid:" plus the ID inside a part's Content-ID brackets; an entry stays
     * until a queued speech or audio directive with the same cid takes it, and entries left over
     * from one response remain available to later calls.
     */
    private Map<String, byte[]> cidAudioMap;
    private LPAVSManager manager;
    private LPAVSPlayer player;
    
    /**
     * Initializes internal LPAVS module references.
     *  @param manager A reference to LPAVSManager.
     */
    AndroidSystemHandler(@NonNull LPAVSManager manager) {
        this.manager = manager;
        player = manager.getPlayer();
        // Created empty per handler; this class only puts and removes entries, never clears the
        // map.
        cidAudioMap = new HashMap<>();
    }
    
    /**
     * Handles an AVS multipart directive response.
     *
     * @param body      A OkHttp response body containing the multipart AVS directives.
     * @param boundary  The boundary used to seperate multipart sections.
     */
    public void handleMultipartResponse(@NonNull ResponseBody body, String boundary) {
        // The queue is local to one call, so directives never wait across responses; anything
        // still waiting for audio when the stream ends is not dispatched before the method
        // returns.
        LinkedList<AvsItem> directiveQueue;
        
        directiveQueue = new LinkedList<>();
        InputStream is = body.byteStream();
        byte[] boundaryArray = boundary.getBytes();
        // 5120 is the buffer size MultipartStream reads through; the null argument means no
        // progress notifier.
        MultipartStream multipartStream = new MultipartStream(is, boundaryArray, 5120, null);
        try {
            // skipPreamble returns true when a first part follows the preamble; readBoundary at
            // the end of each pass returns false after the closing boundary, which ends the loop.
            boolean nextPart = multipartStream.skipPreamble();
            while (nextPart) {
                String headers = multipartStream.readHeaders();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                multipartStream.readBodyData(baos);
                
                if (ResponseParser.isJsonContent(headers)) {
                    // Bytes are decoded with the platform default charset before the JSON is
                    // parsed.
                    String jsonData = baos.toString(Charset.defaultCharset().displayName());
                    AvsUtil.printLongLog("AndroidSystemHandler", "jsondata : " + jsonData);
                    handleDirectiveJson(jsonData, directiveQueue);
                } else {
                    // Non-JSON parts are treated as audio; a part with no Content-ID, or one
                    // without angle brackets, is dropped. For example, a Content-ID of <abc> is
                    // stored under "cid:abc".
                    String contentId = ResponseParser.getContentId(headers);
                    if (contentId != null) {
                        Matcher matcher = ResponseParser.angleBracketPattern.matcher(contentId);
                        if (matcher.find()) {
                            // cid's are saved insides <>
                            contentId = "cid:" + matcher.group(1);
                            storeAudioAndFlush(contentId, baos.toByteArray(), directiveQueue);
                        }
                    }
                }
                nextPart = multipartStream.readBoundary();
            }
        }
        catch (Throwable e){
            // Any failure, including the stream's checked IOException, leaves the method as the
            // original throwable even though none is declared.
            throw sneakyThrow(e);
        }
    }
    
    /**
     * An AvsException raised while parsing or dispatching a part is only printed, so one bad JSON
     * part does not stop the remaining parts of the response.
     */
    private void handleDirectiveJson(String jsonData, LinkedList<AvsItem> directiveQueue) {
        LPAVSImage image;
        AvsItem avsItem;
        avsItem = null;
        image = null;
        
        
        try {
            LPAVSDirective directive = ResponseParser.parseDirectiveJson(jsonData);
            // A null directive or a null manager makes the part a no-op.
            if (directive != null && manager != null) {
                if ("TemplateRuntime".equals(directive.getHeader().getNamespace())) {
                    LPAVSDirective.Payload payload = directive.getPayload();
                    // RenderPlayerInfo builds a now-playing message; other TemplateRuntime names
                    // fall through to the payload-type switch.
                    if ("RenderPlayerInfo".equals(directive.getHeader().getName())) {
                        ContentBean content = payload.getContent();
                        if (content != null) {
                            List<ContentBean.ArtBean.SourcesBeanX> sources = content.getArt().getSources();
                            // Of the art sources, the last entry's URL is used, with an empty
                            // dark-background URL and zero size.
                            if (!sources.isEmpty())
                                image = new LPAVSImage(payload.getContent().getArt().getSources().get(sources.size() - 1).getUrl(), "", 0, 0);
                        }
                        List<ControlsBean> controls;
                        boolean hasPrev = false;
                        boolean hasNext = false;
                        // Defaults when the payload lists no controls: previous and next are
                        // hidden and disabled, and play/pause is shown and enabled.
                        boolean hasPlayPause = true;
                        boolean isPreviousEnabled = false;
                        boolean isNextEnabled = false;
                        boolean isPlayPauseEnabled = true;
                        // If a control name appears twice, the later entry's value wins.
                        if (payload.getControls() != null && !payload.getControls().isEmpty()) {
                            controls = payload.getControls();
                            for (ControlsBean controlsBean : controls) {
                                if ("PLAY_PAUSE".equals(controlsBean.getName())) {
                                    // Both flags take a control's enabled value (selected only
                                    // marks a toggle). Controls with other names are ignored.
                                    hasPlayPause = controlsBean.isEnabled();
                                    isPlayPauseEnabled = controlsBean.isEnabled();
                                } else if ("PREVIOUS".equals(controlsBean.getName())) {
                                    hasPrev = controlsBean.isEnabled();
                                    isPreviousEnabled = controlsBean.isEnabled();
                                } else if ("NEXT".equals(controlsBean.getName())) {
                                    hasNext = controlsBean.isEnabled();
                                    isNextEnabled = controlsBean.isEnabled();
                                }
                            }
                        }
                        
                        // Daily briefing items override whatever the controls list said: all three
                        // buttons are shown, but only play/pause is enabled.
                        if (!TextUtils.isEmpty(payload.getAudioItemId()) && payload.getAudioItemId().contains("Application:DailyBriefing:")) {
                            hasNext = true;
                            hasPrev = true;
                            hasPlayPause = true;
                            isPreviousEnabled = false;
                            isNextEnabled = false;
                            isPlayPauseEnabled = true;
                        }
                        // The flags are computed even without content, but no player-info message
                        // is stored or sent in that case.
                        if (content == null)
                            return;
                        // Each provider branch builds its own message object with the same
                        // arguments; Kindle Books content is also stored through setPendingMessage
                        // and Audible content through setCurrentMessage, and content from every
                        // provider is then dispatched below.
                        if (TextUtils.equals("Kindle Books", content.getProvider().getName())) {
                            manager.setPendingMessage(new LPAVSRenderPlayerInfo(content.getHeader(), content.getTitle(), content.getTitleSubtext1(),
                                    content.getTitleSubtext2(), content.getProvider().getName(), content.getHeaderSubtext1(),
                                    content.getMediaLengthInMilliseconds(), image, hasPrev, hasPlayPause, hasNext,
                                    isPreviousEnabled, isPlayPauseEnabled, isNextEnabled));
                        } else if (TextUtils.equals("Audible", content.getProvider().getName())) {
                            manager.setCurrentMessage(new LPAVSRenderPlayerInfo(content.getHeader(), content.getTitle(), content.getTitleSubtext1(),
                                    content.getTitleSubtext2(), content.getProvider().getName(), content.getHeaderSubtext1(),
                                    content.getMediaLengthInMilliseconds(), image, hasPrev, hasPlayPause, hasNext,
                                    isPreviousEnabled, isPlayPauseEnabled, isNextEnabled));
                        }
                        manager.dispatchMessage(new LPAVSRenderPlayerInfo(content.getHeader(), content.getTitle(), content.getTitleSubtext1(),
                                content.getTitleSubtext2(), content.getProvider().getName(), content.getHeaderSubtext1(),
                                content.getMediaLengthInMilliseconds(), image, hasPrev, hasPlayPause, hasNext,
                                isPreviousEnabled, isPlayPauseEnabled, isNextEnabled));
                        
                    } else {
                        // Other TemplateRuntime directives are chosen by payload type; a missing
                        // type or one not in the switch produces no message.
                        String temType = payload.getType();
                        if (!TextUtils.isEmpty(temType)) {
                            switch (temType) {
                                case "BodyTemplate1":
                                    manager.dispatchMessage(new LPAVSBodyTemplate1(payload.getTitle().getMainTitle(), payload.getTitle().getSubTitle(), payload.getTextField()));
                                    break;
                                case "LocalSearchListTemplate1":
                                    manager.dispatchMessage(new LPAVSLocalSearchListTemplate1(payload.getTitle(), payload.getListItems()));
                                    break;
                                case "BodyTemplate2":
                                    // As with player art, the last image source supplies the URL;
                                    // image stays null when the list is empty.
                                    List<ImageBean.SourcesBean> sources = payload.getImage().getSources();
                                    if (!sources.isEmpty())
                                        image = new LPAVSImage(sources.get(sources.size() - 1).getUrl(), "", 0, 0);
                                    manager.dispatchMessage(new LPAVSBodyTemplate2(payload.getTitle().getMainTitle(), payload.getTitle().getSubTitle(), payload.getTextField(), image));
                                    break;
                                case "ListTemplate1":
                                    manager.dispatchMessage(new LPAVSListTemplate1(payload.getTitle().getMainTitle(), payload.getTitle().getSubTitle(), payload.getListItems()));
                                    break;
                                case "WeatherTemplate":
                                    CurrentWeatherIconBean currentWeatherIcon = payload.getCurrentWeatherIcon();
                                    // The current-weather icon is optional: without it, or with an
                                    // empty source list, the template is sent with a null image.
                                    List<CurrentWeatherIconBean.SourcesBeanX> sources1 = null;
                                    if (null != currentWeatherIcon) {
                                        sources1 = currentWeatherIcon.getSources();
                                        if (!sources1.isEmpty()) {
                                            image = new LPAVSImage(sources1.get(sources1.size() - 1).getUrl(), sources1.get(sources1.size() - 1).getDarkBackgroundUrl(), sources1.get(sources1.size() - 1).getWidthPixels(), sources1.get(sources1.size() - 1).getHeightPixels());
                                        }
                                    }
                                    List<LPAVSWeatherForecast> lPAVSWeatherForecast = new ArrayList<>();
                                    List<WeatherForecastBean> weatherForecast = payload.getWeatherForecast();
                                    if (null != weatherForecast && !weatherForecast.isEmpty()) {
                                        for (WeatherForecastBean weatherForecastBean : weatherForecast) {
                                            // Each forecast day gets its own image from the last
                                            // of its sources, or null when it has none; days keep
                                            // the payload's order.
                                            List<WeatherForecastBean.ImageBean.SourcesBeanXXX> sources2 = weatherForecastBean.getImage().getSources();
                                            LPAVSImage image1 = null;
                                            if (null != sources2 && !sources2.isEmpty()) {
                                                image1 = new LPAVSImage(sources2.get(sources2.size() - 1).getUrl(), sources2.get(sources2.size() - 1).getDarkBackgroundUrl(), sources2.get(sources2.size() - 1).getWidthPixels(), sources2.get(sources2.size() - 1).getHeightPixels());
                                            }
                                            lPAVSWeatherForecast.add(new LPAVSWeatherForecast(weatherForecastBean.getDate(), weatherForecastBean.getDay(), weatherForecastBean.getHighTemperature(), weatherForecastBean.getLowTemperature(), image1));
                                        }
                                    }
                                    manager.dispatchMessage(new LPAVSWeatherTemplate(payload.getTitle().getMainTitle(), payload.getTitle().getSubTitle(), payload.getCurrentWeather(), image, payload.getDescription(), payload.getHighTemperature().getValue(), payload.getLowTemperature().getValue(), lPAVSWeatherForecast));
                                    break;
                            }
                        }
                    }
                } else {
                    // Every non-template directive goes through the queue, including ones that
                    // carry no audio, so it is dispatched only after any earlier speech or audio
                    // directive has its data.
                    avsItem = ResponseParser.parseDirective(directive,player);
                    enqueueAndFlush(avsItem, directiveQueue);
                }
            }
        } catch (AvsException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Synchronized on the handler so that queue changes and cidAudioMap updates from concurrent
     * responses do not interleave; the two entry points differ only in what they add before the
     * matching pass.
     */
    private synchronized void enqueueAndFlush(AvsItem avsItem, LinkedList<AvsItem> directiveQueue) {
        directiveQueue.add(avsItem);
        attachAudioToItems(directiveQueue);
    }
    
    private synchronized void storeAudioAndFlush(String contentId, byte[] audio, LinkedList<AvsItem> directiveQueue) {
        // A second part with the same cid replaces bytes that no directive has taken yet.
        cidAudioMap.put(contentId, audio);
        attachAudioToItems(directiveQueue);
    }
    
    /**
     * Attaches audio data to an AvsItem if it is one of the types that uses audio data.
     * The data is removed from the map, and the ready items are dispatched.
     */
    private void attachAudioToItems(LinkedList<AvsItem> directiveQueue) {
        // Go through the queue and match up directives with their corresponding audio
        for (AvsItem item : directiveQueue) {
            if (item instanceof AvsSpeakItem) {
                AvsSpeakItem speakItem = (AvsSpeakItem) item;
                String cid = speakItem.getCid();
                // remove both fetches and consumes the audio, so one part fills at most one
                // directive; an item whose cid has no stored audio yet keeps waiting.
                byte[] audio = cidAudioMap.remove(cid);
                if (audio != null)
                    speakItem.setAudio(audio);
            }
            if (item instanceof AvsPlayAudioItem) {
                AvsPlayAudioItem audioItem = (AvsPlayAudioItem) item;
                String cid = audioItem.getCid();
                byte[] audio = cidAudioMap.remove(cid);
                if (audio != null) {
                    audioItem.setAudio(audio);
                }
            }
        }
        // Dispatch runs after every matching pass, so a part that adds only audio can release
        // directives queued earlier.
        dispatchReadyItems(directiveQueue);
    }
    
    private void dispatchReadyItems(LinkedList<AvsItem> directiveQueue) {
        // Dispatch directives in order until one is still waiting for its audio.
        Iterator<AvsItem> iter = directiveQueue.iterator();
        while (iter.hasNext()) {
            AvsItem item = iter.next();
            // A speech or audio item without data blocks everything behind it. For example, with
            // [Speak without audio, SetVolume] nothing is sent; once the speech audio arrives,
            // Speak and then SetVolume are dispatched and removed.
            if (item instanceof AvsSpeakItem && (((AvsSpeakItem) item).getAudio() == null)) {
                break;
            }
            if (item instanceof AvsPlayAudioItem && (((AvsPlayAudioItem) item).getAudio() == null)) {
                break;
            }
            dispatchDirective(item);
            // Items are removed only after dispatch, so a directive whose type matches no branch
            // in dispatchDirective is still removed and dropped without effect.
            iter.remove();
        }
    }
    
    /**
     * Routes each item by its runtime type, checked in the order below, to the manager, the
     * player, or the optional do-not-disturb and comms managers; those two are skipped when the
     * manager returns null for them.
     */
    private void dispatchDirective(@NonNull AvsItem directive) {
        if (directive instanceof AvsSetEndpointItem) {
            AvsSetEndpointItem endpointItem = (AvsSetEndpointItem) directive;
            PrintLogsUtil.i("AndroidSystemHandler", "Setting URL endpoint: " + endpointItem.getEndpoint());
            manager.setEndpoint(endpointItem.getEndpoint());
        } else if (directive instanceof AvsSetVolumeItem) {
            setVolume(((AvsSetVolumeItem) directive).getVolume());
        } else if (directive instanceof AvsAdjustVolumeItem) {
            adjustVolume(((AvsAdjustVolumeItem) directive).getAdjustment());
        } else if (directive instanceof AvsSetMuteItem) {
            // Mute goes to the player directly, not through the volume helpers.
            player.setMute(((AvsSetMuteItem) directive).isMute());
        } else if (directive instanceof AvsStopCaptureItem) {
            manager.onStopCaptureReceived(((AvsStopCaptureItem) directive).getRequestId());
        } else if (directive instanceof AvsResetUserInactivityItem) {
            manager.resetIdleTimer();
        } else if (directive instanceof AvsSetDestination) {
            player.setDestination(((AvsSetDestination) directive).getDestinationBean());
        } else if (directive instanceof AvsCancelNavigation) {
            player.cancelNavigation();
        } else if (directive instanceof AvsReportSoftwareInfoItem) {
            // A software-info directive is handled by queuing an event rather than acting locally.
            manager.enqueueEvent(LPAVSEvent.getSoftwareInfoEvent(), "",null);
        } else if (directive instanceof AvsSetDoNotDisturb) {
            if (manager.getDoNotDisturbManager() != null) {
                manager.getDoNotDisturbManager().setDoNotDisturb((AvsSetDoNotDisturb) directive);
            }
        } else if (directive instanceof AvsSpeakItem) {
            player.addSpeakItem((AvsSpeakItem) directive);
        }else if (directive instanceof AvsPlayItem){
            player.handlePlayItem((AvsPlayItem) directive);
        }else if (directive instanceof AvsStopItem) {
            player.stopPlayback();
        } else if (directive instanceof AvsClearQueueItem) {
            // The queue-cleared event is queued before the player applies the clear behavior.
            manager.enqueueEvent(LPAVSEvent.getPlaybackQueueClearedEvent(), "",null);
            player.handleClearBehavior(((AvsClearQueueItem) directive).getClearBehavior());
        } else if (directive instanceof AvsExpectSpeechItem) {
            player.setExpectSpeech((AvsExpectSpeechItem) directive);
        } else if (directive instanceof AvsSetIndicator) {
            player.addIndicator((AvsSetIndicator) directive);
        } else if (directive instanceof AvsClearIndicator) {
            player.clearIndicators();
        } else if (directive instanceof AvsSetAlertItem) {
            player.setAlert((AvsSetAlertItem) directive);
        } else if (directive instanceof AvsDeleteAlertItem) {
            // Alerts are deleted by the directive's token.
            player.deleteAlert(directive.getToken());
        } else if (directive instanceof CommsDirective) {
            if (manager.getCommsManager() != null) {
                manager.getCommsManager().handleDirective((CommsDirective) directive);
            }
        }
    }
    
    /**
     * Both volume directives share player.adjustVolume: adjustVolume passes true as the second
     * argument and setVolume passes false, so the player tells a relative change from an absolute
     * level by that flag alone.
     */
    private void adjustVolume(long adjustment) {
        player.adjustVolume(adjustment,true);
    }
    
    private void setVolume(long volume) {
        player.adjustVolume(volume,false);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is unchecked, so the
        // original throwable is thrown unchanged; the RuntimeException return type only lets
        // callers write throw sneakyThrow(e), and nothing is ever returned.
        throw (T) thrown;
    }
}
