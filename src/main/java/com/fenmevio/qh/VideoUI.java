/*
 * Runs one peer-to-peer audio or video call screen. It builds a WebRTC peer connection and
 * exchanges offers, answers and ICE candidates with the other party as JSON maps sent through
 * XmppManager. It tears everything down on hang-up, signalling failure or ICE failure. Incoming
 * signalling arrives by broadcast, or from the static messageList backlog, into
 * handleSignalMessage, while the connection reports back through the PCObserverInterface callbacks
 * such as onCreateSuccess, onIceCandidate and onIceConnectionChange. onCreate must run first: it
 * reads the call type and peer, creates the factory, renderers and connection, then attaches local
 * media and may ask the signalling handler to start an offer.
 */
package com.fenmevio.qh;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.receiver.VideoReceiver;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.fenmevio.qh.xmpp.XmppManager;
import com.fenmevio.qh.xmpp.video.AppRTCClient;
import com.fenmevio.qh.xmpp.video.GAEChannelClient;
import com.fenmevio.qh.xmpp.video.HuVideoRenderer;
import com.fenmevio.qh.xmpp.video.SdpService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.BlurUtils;
import com.lanlavia.lib.utils.UI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * 通话界面
 */
public class VideoUI extends Activity implements
        SdpService.PCObserverInterface {
    private static final String TAG = "tags";

    /**
     * Declared before mAppRtcClient because field initializers run in textual order and that
     * client is constructed with this handler; callRemote also calls its onOpen directly.
     */
    private final GAEChannelClient.MessageHandler mGaeHandler = new GAEHandler();
    /**
     * Static backlog of raw signalling JSON strings; onCreate feeds each one through
     * handleSignalMessage once the connection exists, then clears the list.
     */
    public static ArrayList<String> messageList = new ArrayList<String>();
    /**
     * This label and txtSessionTime receive the same HH:mm:ss text from handler on every clock
     * tick.
     */
    @ViewInject(R.id.id_video_time)
    private TextView txtVideoTime;
    @ViewInject(R.id.txt_session_time)
    private TextView txtSessionTime;
    /**
     * Peer whose who_jid, lower-cased, addresses every outgoing signalling message and is matched
     * against incoming hang-up broadcasts.
     */
    private Body msg;
    private SdpService mSdpService;
    private LinearLayout mLayoutMe;
    /**
     * Supplies the ICE servers and the initiator flag read in onOpen; disconnect disconnects it
     * and sets it to null.
     */
    private AppRTCClient mAppRtcClient = new AppRTCClient(this, mGaeHandler);
    private PeerConnection mPeerConnect;
    private PeerConnectionFactory mFactory;
    /**
     * Local stream holding one audio track and, for video calls, one video track; the camera
     * switch rebuilds its video track in place.
     */
    public MediaStream lMS;
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;
    private MediaConstraints mSdpMediaConstraints;
    private VideoCapturer vCapturer;
    private VideoSource videoSource;
    private AudioSource audioSource;
    /**
     * Records which facing was last requested so the switch button can pick the other one; it is
     * set before the capturer lookup, so it holds even if that lookup returns null.
     */
    private boolean isFrontCamera = true;
    /**
     * Call mode; onCreate replaces this default with the intent's type extra, and every branch
     * compares it to "video", so any other value is handled as audio-only.
     */
    public String type = "video";
    public VideoTrack videoTrack;
    public AudioTrack audioTrack;
    /**
     * Process-wide marker set by the first createConnect, so the WebRTC Android globals are
     * initialized once however many call screens are opened.
     */
    public static Object ins = null;
    @ViewInject(R.id.id_video_switch_button)
    private ImageButton btnSwitch;
    @ViewInject(R.id.id_video_handsfree_button)
    private ImageButton ibtnHandsFree;
    @ViewInject(R.id.id_video_handsfree_button2)
    private ImageButton ibtnHandsFree2;
    @ViewInject(R.id.txt_handsfree)
    private TextView txtHandsFree;
    @ViewInject(R.id.txt_handsfree2)
    private TextView txtHandsFree2;


    @ViewInject(R.id.layout_video)
    private RelativeLayout layoutVideo;
    @ViewInject(R.id.layout_audio)
    private RelativeLayout layoutAudio;
    @ViewInject(R.id.txt_name)
    private TextView txtNickName;
    @ViewInject(R.id.img_avatar)
    private ImageView imgAvatar;
    @ViewInject(R.id.img_bg)
    private ImageView imgBg;
    @ViewInject(R.id.dis_view)
    private View disView;

    /**
     * Prepares the offer/answer constraints and the factory. onCreate calls it after reading type,
     * because the OfferToReceiveVideo value depends on it; audio is always requested, video only
     * for a "video" call.
     */
    public void createConnect() {
        if (ins == null) {
            ins = PeerConnectionFactory.initializeAndroidGlobals(this, true,
                    true, HuVideoRenderer.getEGLContext());

        }
        mSdpMediaConstraints = new MediaConstraints();
        mSdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", "true"));

        if (type.equals("video")) {
            mSdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "OfferToReceiveVideo", "true"));
        } else {
            mSdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "OfferToReceiveVideo", "false"));

        }

        // Created once per screen; a second call keeps the existing factory.
        if (mFactory == null) {
            mFactory = new PeerConnectionFactory();

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSdpService = new SdpService(this);
        // A window feature must be requested before setContentView, which is why it comes here.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_video);
        AppManager.getAppManager().addActivity(this);
        mLayoutMe = (LinearLayout) this.findViewById(R.id.av_rrParent);
        // Fills the @ViewInject fields; they stay null until this runs.
        ViewUtils.inject(this);
        // The peer and the call type must be read before createConnect, which branches on type.
        msg = (Body) getIntent().getSerializableExtra("whoBody");
        type = getIntent().getStringExtra("type");
        createConnect();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gamedashi.gameoo.startvideo");
        // Maximum priority for this receiver; only broadcasts sent by a holder of
        // VideoReceiver.PERMISSION are delivered.
        filter.setPriority(Integer.MAX_VALUE);
        // Signalling JSON for this call goes through receiver into handleSignalMessage.
        this.registerReceiver(receiver, filter, VideoReceiver.PERMISSION, null);
        IntentFilter filter1 = new IntentFilter();
        // receiverReturnnotallow is registered for both the not-allowed action and the bye action;
        // either one ends the call when the broadcast names the same peer.
        filter1.addAction("com.fenmevio.qh.returnnotallow");
        filter1.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(receiverReturnnotallow, filter1, VideoReceiver.PERMISSION, null);
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.fenmevio.qh.returnbye");
        filters.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(receiverReturnnotallow, filters, VideoReceiver.PERMISSION, null);

        videoView = new GLSurfaceView(this);
        // Tapping toggles the local preview between its small corner box and full screen. On a
        // 1080x1920 screen with yPercent 28, the box spans x 724..1048 and y 38..576. A tap inside
        // it enlarges the preview, and the next tap anywhere shrinks it back. The listener returns
        // false, so the touch is not consumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (!showLocal) {

                            WindowManager wm = (WindowManager) VideoUI.this
                                    .getSystemService(Context.WINDOW_SERVICE);

                            int height = wm.getDefaultDisplay().getHeight();
                            int width = wm.getDefaultDisplay().getWidth();
                            int xbegin = Math.round(width * 0.67f);
                            int ybegin = Math.round(height * 0.02f);
                            int xend = Math.round(width * 0.3f + xbegin);
                            // Until updateVideoView has run, yPercent is 0, so yend equals ybegin
                            // and only a tap on that single row counts as inside.
                            int yend = Math.round(height * (yPercent * 0.01f)
                                    + ybegin);

                            int y = (int) event.getY();
                            int x = (int) event.getX();
                            // a touch inside the small local preview enlarges it
                            if (x >= xbegin && x <= xend && y >= ybegin
                                    && y <= yend) {

                                HuVideoRenderer.update(localRender, 0, 0, 100,
                                        100, scalingType);
                            }
                            // Set whether or not the tap hit the box, so the following tap always
                            // takes the shrink branch.
                            showLocal = true;
                        } else {
                            // Same 67/2/30/yPercent box that updateVideoView sets, given as
                            // percentages of the view.
                            HuVideoRenderer.update(localRender, 67, 2, 30,
                                    yPercent, scalingType);
                            showLocal = false;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        System.out.println("up" + event.getX());

                        break;
                    case MotionEvent.ACTION_MOVE:
                        System.out.println("move" + event.getX());

                        break;
                }
                return false;
            }
        });
        // Both renderers draw into this GL view and start full-screen; updateVideoView later
        // shrinks the local one to the corner.
        HuVideoRenderer.setView(videoView);
        scalingType = HuVideoRenderer.ScalingType.SCALE_ASPECT_FILL;
        remoteRender = HuVideoRenderer.create(0, 0, 100, 100, scalingType);
        localRender = HuVideoRenderer.create(0, 0, 100, 100, scalingType);

        // The connection needs these ICE servers and the constraints from createConnect; its
        // events go to mSdpService's observer.
        List<PeerConnection.IceServer> iceServers = mAppRtcClient.initwebrtc();
        mPeerConnect = mFactory.createPeerConnection(iceServers,
                mSdpMediaConstraints, mSdpService.mPCObserver);

        // Without an OFFERMSG extra only local media is attached and the screen waits for
        // signalling. With it, callRemote also attaches media and triggers onOpen, which offers
        // only when mAppRtcClient reports this side as initiator.
        if (getIntent().getStringExtra("OFFERMSG") == null) {
            this.initialSystem();
        } else {
            this.callRemote(msg.who_jid.toLowerCase());
        }

        // Set before replaying the backlog; disconnect and disconnectAndExit skip teardown while
        // it is false.
        mIsbind = true;
        // Replays the buffered messages now that mPeerConnect exists; clearing the list afterwards
        // keeps them from being applied a second time.
        for (int x = 0; x < messageList.size(); x++) {
            String body = messageList.get(x);
            handleSignalMessage(body, "");
        }
        messageList.clear();

        // Starts on the speaker, matching the initial true of isHandsFree.
        setSpeakerphoneOn(true);

        final VCard vCard = new VCard();
        // The card is fetched off the main thread; the views are set once it arrives.
        XmppManager.getInstance().loadVCard(vCard, msg.who_jid.toLowerCase(), new Runnable() {
            @Override
            public void run() {
                String nickname = vCard.getNickName();
                String icon = vCard.getField("ICON");

                // For a video call only the layouts switch; nickname, avatar and blurred
                // background are filled in only for the audio layout.
                if (type.equals("video")) {
                    layoutVideo.setVisibility(View.VISIBLE);
                    layoutAudio.setVisibility(View.GONE);
                } else {
                    layoutVideo.setVisibility(View.GONE);
                    layoutAudio.setVisibility(View.VISIBLE);
                    txtNickName.setText(nickname);
                    UI.getImageLoader().displayImage(icon, imgAvatar, UI.getOptions());
                    UI.getImageLoader().displayImage(icon, imgBg, ImageLoaderConfig.optionsDefault(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            // Blurring starts only once the icon has finished loading into imgBg;
                            // failed or cancelled loads leave the background as it is.
                            BlurUtils.getInstance().initBlur(imgBg, disView).start();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
        });

        // Separate one-shot timer: after 2000 ms it sets isfinishv, which disconnectAndExit waits
        // for, then cancels itself.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isfinishv = true;
                timer.cancel();
            }
        };
        timer.schedule(task, 2000);
    }

    /**
     * Applies one JSON signalling message. Candidates are added to the connection, and offers and
     * answers become the remote description, with an offer also triggering createAnswer. bye, or a
     * returnbye/returnNotAllow value, ends the call. acc is not read. Any parse, cast or WebRTC
     * exception is caught and dropped, ending the method silently.
     */
    public void handleSignalMessage(String message, String acc) {
        try {

            JSONObject json = new JSONObject(message);
            String type = (String) json.get("type");
            String value;
            // A missing value is treated as empty, so the final branch ends the call only for an
            // explicit returnbye or returnNotAllow.
            if (!json.has("value")) {
                value = "";
            } else {
                value = (String) json.get("value");
            }
            Log.i("type~!~!~~~~", message);
            if (type.equals("candidate")) {

                // Field names mirror what onIceCandidate sends: id carries the media id, label the
                // m-line index, and candidate the candidate line.
                IceCandidate candidate = new IceCandidate(
                        (String) (json.get("id") == null ? "" : json.get("id")),
                        (json.get("label") == null ? 0 : json.getInt("label")),
                        (String) (json.get("candidate") == null ? "" : json
                                .get("candidate")));
                mPeerConnect.addIceCandidate(candidate);
            } else if (type.equals("answer") || type.equals("offer")) {
                // get answer message
                if (type.equals("offer")) {
                    type = "offer";
                }
                // The peer encodes its SDP with XmppBase64, as onCreateSuccess does here, so it is
                // decoded before use.
                String sdpDescription = XmppBase64
                        .dencodeBody((String) json.get("sdp"));
                // Passes the SDP through SdpService.preferCodec with ISAC/16000, the same step
                // onCreateSuccess applies to local descriptions.
                String sdpString = SdpService.preferCodec(
                        sdpDescription, "ISAC/16000", true);

                // fromCanonicalForm maps the lowercase type string to the enum; this branch admits
                // only "offer" and "answer", both valid forms.
                SessionDescription sdp = new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm(type),
                        sdpString);
                Log.i("hj", "get answer or offer setRemoteDescription");
                mPeerConnect.setRemoteDescription(mSdpService.mSdpObserver, sdp);

                // Only an offer needs a reply; the answer is created with the same constraints and
                // reported through mSdpService's SDP observer.
                if (type.equals("offer")) {
                    mPeerConnect.createAnswer(mSdpService.mSdpObserver,
                            mSdpMediaConstraints);
                }
            } else if (type.equals("bye")) {
                this.disconnectAndExit();
            } else {
                if (value != null && value.length() != 0
                        && (value.equals("returnbye") || value.equals(
                        "returnNotAllow"))) {
                    this.disconnectAndExit();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the local media stream and adds it to mPeerConnect, so it must run after the
     * connection exists. A video call puts the GL view on screen, opens the front camera, or the
     * back one if none is found, and attaches the local preview renderer. Every call gets one
     * audio track.
     */
    public void initialSystem() {
        lMS = mFactory.createLocalMediaStream("ARDAMS");
        if (type.equals("video")) {
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            mLayoutMe.addView(videoView, lp1);

            MediaConstraints videoConstraints = createMediaConstraints();

            // The front lookup sets isFrontCamera to true; falling back to the back camera sets it
            // to false.
            vCapturer = getFrontVideoCapturer();
            if (vCapturer == null) {
                vCapturer = getBackVideoCapturer();
            }

            videoSource = mFactory
                    .createVideoSource(vCapturer, videoConstraints);
            videoTrack = mFactory.createVideoTrack("ARDAMSv0", videoSource);
            videoTrack.setEnabled(true);
            lMS.addTrack(videoTrack);
        }
        MediaConstraints audioConstraints = new MediaConstraints();
        audioSource = mFactory.createAudioSource(audioConstraints);
        audioTrack = mFactory.createAudioTrack("ARDAMSa0", audioSource);
        audioTrack.setEnabled(true);
        lMS.addTrack(audioTrack);
        if (type.equals("video")) {
            // Index 0 is the video track added just above; audio-only calls have none, hence the
            // guard.
            lMS.videoTracks.get(0).addRenderer(new VideoRenderer(localRender));
        }
        mPeerConnect.addStream(lMS, this.mSdpMediaConstraints);
    }

    /**
     * Requests 480x320 up to 640x480, at most 4:3, and 4 to 6 frames per second as mandatory
     * limits; the two goog entries are optional rather than mandatory.
     */
    private MediaConstraints createMediaConstraints() {
        MediaConstraints videoConstraints = new MediaConstraints();
        String minWidth = "480";
        String minHeight = "320";
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "maxWidth", "640"));
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "maxHeight", "480"));
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "maxAspectRatio", "4:3"));
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "minWidth", minWidth));
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "minHeight", minHeight));
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "maxFrameRate", "6"));
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "minFrameRate", "4"));
        videoConstraints.optional.add(new MediaConstraints.KeyValuePair(
                "googCpuOveruseDetection", "true"));
        videoConstraints.optional.add(new MediaConstraints.KeyValuePair(
                "googCpuLimitedResolution", "true"));
        return videoConstraints;
    }

    // use front
    private VideoCapturer getFrontVideoCapturer() {
        isFrontCamera = true;
        return getVideoCapturerCore("front");
    }

    // use back
    private VideoCapturer getBackVideoCapturer() {
        isFrontCamera = false;
        return getVideoCapturerCore("back");
    }

    /**
     * Probes camera indexes 0 and 1, each with four orientations, eight names in all and in that
     * order, and returns the first capturer VideoCapturer.create accepts. For example, "Camera 1,
     * Facing front, Orientation 270" would be found on the last try. Returns null when no name
     * matches.
     */
    private VideoCapturer getVideoCapturerCore(String cameraFacing) {
        for (int cameraIndex : new int[]{0, 1}) {
            for (int cameraOrientation : new int[]{0, 90, 180, 270}) {
                String name = "Camera " + cameraIndex + ", Facing "
                        + cameraFacing + ", Orientation " + cameraOrientation;
                VideoCapturer capturer = VideoCapturer.create(name);
                if (capturer != null) {
                    return capturer;
                }
            }
        }
        return null;
    }

    /**
     * toUser is only logged; outgoing signalling is always addressed to msg.who_jid.
     */
    public void callRemote(String toUser) {
        Log.i("hj", "call remote:" + toUser);
        this.initialSystem();
        mGaeHandler.onOpen();
    }

    /**
     * Signalling-channel callbacks: a close or error from the channel ends the call, and onMessage
     * ignores its input and returns 0.
     */
    private class GAEHandler implements GAEChannelClient.MessageHandler {

        @Override
        public void onOpen() {

            // Only the initiating side creates an offer; the other side waits for one in
            // handleSignalMessage.
            if (mAppRtcClient.isInitiator()) {
                mPeerConnect.createOffer(mSdpService.mSdpObserver,
                        mSdpMediaConstraints);
            }
        }

        @Override
        public int onMessage(String msg, String fromuser) {
            return 0;
        }

        @Override
        public void onClose() {
            Log.i(TAG, "close");
            disconnectAndExit();
        }

        @Override
        public void onError(int code, String description) {
            Log.i(TAG, description);
            disconnectAndExit();
        }
    }

    /**
     * Static, so every instance shares it; true from the end of onCreate until the first
     * disconnect.
     */
    public static boolean mIsbind = false;


    /**
     * Defers teardown until the 2-second timer in onCreate sets isfinishv. Until then each attempt
     * sleeps 200 ms and retries on a new thread, so a hang-up at 0.5 s is carried out near 2.0 s.
     * The disconnect and finish then run on the main thread, and only while mIsbind is still true,
     * so repeated calls finish the screen once.
     */
    private void disconnectAndExit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isfinishv) {
                    UI.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsbind) {
                                disconnect();
                                AppManager.getAppManager().finishActivity(VideoUI.this);
                            }
                        }
                    });
                } else {

                    try {
                        Thread.sleep(200);
                        disconnectAndExit();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * Clearing mIsbind first makes a second call do nothing. The connection is closed before it is
     * disposed, the camera source is stopped before its capturer is disposed, and each released
     * object is set to null.
     */
    private void disconnect() {
        if (mIsbind) {
            mIsbind = false;
            if (mPeerConnect != null) {
                mPeerConnect.close();
                mPeerConnect.dispose();
                mPeerConnect = null;
            }
            if (videoSource != null) {
                videoSource.stop();

            }
            if (mAppRtcClient != null) {
                mAppRtcClient.disconnect();
                mAppRtcClient = null;
            }
            if (vCapturer != null) {
                vCapturer.dispose();
                vCapturer = null;
            }
            vCapturer = null;
            videoSource = null;
            audioSource = null;
        }

    }

    /**
     * Ensures the shared clock task is scheduled only once; Timer throws IllegalStateException if
     * the same TimerTask is scheduled twice.
     */
    boolean isfinish = false;

    @Override
    public void onSetSuccess() {
    }

    /**
     * A failure to create a description tells the user to check the network and ends the call.
     */
    @Override
    public void onCreateFailure(String error) {
        UI.showToastSafe("请检查网络");
        disconnectAndExit();
        Log.i(TAG, "onCreateFailure " + error);
    }

    /**
     * A failure to apply a description gets the same handling as a failed create.
     */
    @Override
    public void onSetFailure(String error) {
        UI.showToastSafe("请检查网络");
        disconnectAndExit();
        Log.i(TAG, "onSetFailure " + error);
    }

    /**
     * Runs on the UI thread. Rewrites the new local offer or answer with the ISAC/16000
     * preference, applies it as the local description, and sends its type plus XmppBase64-encoded
     * SDP to the peer, where handleSignalMessage decodes it. A send failure is only printed.
     */
    @Override
    public void onCreateSuccess(final SessionDescription sdp) {
        VideoUI.this.runOnUiThread(new Runnable() {
            public void run() {
                Log.e(TAG, "SDPObserver local sdp onCreateSuccess:" + sdp.type);
                String sdpDescription = SdpService.preferCodec(sdp.description,
                        "ISAC/16000", true);
                SessionDescription sdps = new SessionDescription(sdp.type,
                        sdpDescription);
                HashMap<String, Object> json = new HashMap<String, Object>();
                json.put("type", sdps.type.canonicalForm());
                json.put("sdp",
                        XmppBase64
                                .encodeBody(sdps.description
                                        .toString()));
                mPeerConnect.setLocalDescription(mSdpService.mSdpObserver,
                        sdps);
                try {
                    XmppManager.getInstance().sendMessage(
                            msg.who_jid.toLowerCase(), json, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Assigned aspect-fill in onCreate and passed to every renderer create and update.
     */
    protected HuVideoRenderer.ScalingType scalingType;

    /**
     * Created in onCreate and added to the layout only for video calls, but resume and pause are
     * forwarded to it in both modes.
     */
    GLSurfaceView videoView;

    @Override
    protected void onResume() {
        super.onResume();
        // A GLSurfaceView must be told when its activity resumes and pauses.
        videoView.onResume();
    }

    /**
     * If the call is still bound, the peer is sent returnbye before local teardown. After a
     * close-button hang-up, disconnect has already cleared mIsbind, so nothing is sent twice.
     */
    @Override
    protected void onDestroy() {
        // unregisterReceiver removes every filter a receiver was registered with, so one call
        // covers both registrations of receiverReturnnotallow.
        unregisterReceiver(receiver);
        unregisterReceiver(receiverReturnnotallow);

        if (mIsbind) {
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("type", "videoChat");
            maps.put("value", XmppBase64.encodeBody("returnbye"));
            XmppManager.getInstance()
                    .sendMessage(msg.who_jid.toLowerCase(), maps,
                            false);
            disconnect();
        }
        super.onDestroy();
        // Stops the call clock; cancelling the Timer also ends its thread.
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        task = null;
        timer = null;
        // Returns the audio mode to normal after setSpeakerphoneOn had set communication mode.
        AudioManager audioManager = (AudioManager) UI.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Time of the last accepted camera switch; 0 before the first.
     */
    private long lastClickTime;

    /**
     * True while the local preview is enlarged by a tap.
     */
    private boolean showLocal = false;
    /**
     * Starts true because onCreate turns the speaker on.
     */
    private boolean isHandsFree = true;

    /**
     * Handles the two speaker toggles, the two hang-up buttons and the camera switch, dispatched
     * by view id through the xUtils OnClick binding.
     */
    @OnClick({R.id.id_video_close_button, R.id.id_video_close_button_audio, R.id.id_video_switch_button, R.id.id_video_handsfree_button, R.id.id_video_handsfree_button2})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_video_handsfree_button:
            case R.id.id_video_handsfree_button2:

                // Both speaker buttons and labels change together so the video and audio layouts
                // stay in step; each label names the mode the next tap switches to.
                if (!isHandsFree) {
                    setSpeakerphoneOn(true);
                    txtHandsFree.setText("切换到听筒");
                    txtHandsFree2.setText("切换到听筒");
                    ibtnHandsFree.setImageResource(R.drawable.selector_handsfree_img);
                    ibtnHandsFree2.setImageResource(R.drawable.selector_handsfree_img);
                    isHandsFree = true;
                } else {
                    setSpeakerphoneOn(false);
                    txtHandsFree.setText("切换到免提");
                    txtHandsFree2.setText("切换到免提");
                    ibtnHandsFree.setImageResource(R.drawable.selector_unhandsfree_img);
                    ibtnHandsFree2.setImageResource(R.drawable.selector_unhandsfree_img);
                    isHandsFree = false;
                }
                break;
            case R.id.id_video_close_button:
            case R.id.id_video_close_button_audio:

                // The peer is sent returnbye first; local teardown may still wait for the 2-second
                // gate in disconnectAndExit.
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("type", "videoChat");
                maps.put("value", XmppBase64.encodeBody("returnbye"));
                XmppManager.getInstance()
                        .sendMessage(msg.who_jid.toLowerCase(), maps,
                                false);
                btnSwitch.setImageResource(R.drawable.camera_d);
                this.disconnectAndExit();

                break;
            case R.id.id_video_switch_button:

                if (type.equals("video")) {
                    // ignore repeated taps within one second
                    if (lastClickTime != 0) {
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime <= 1000) {
                            return;
                        }
                    }

                    // Updated only for accepted taps: taps at t, t+800 ms and t+1500 ms switch the
                    // camera at t and t+1500 ms.
                    lastClickTime = System.currentTimeMillis();
                    if (lMS != null) {
                        MediaConstraints videoConstraints = createMediaConstraints();
                        // The old source is stopped and its track removed and disposed before the
                        // other camera is opened.
                        videoSource.stop();
                        lMS.removeTrack(videoTrack);
                        videoTrack.dispose();
                        videoSource.dispose();
                        videoSource = null;
                        // Picks the facing opposite to the current one; the helper then updates
                        // the flag to the new facing.
                        if (isFrontCamera) {
                            vCapturer = getBackVideoCapturer();
                        } else {
                            vCapturer = getFrontVideoCapturer();
                        }
                        videoSource = mFactory.createVideoSource(vCapturer,
                                videoConstraints);
                        videoTrack = mFactory.createVideoTrack("ARDAMSv0",
                                videoSource);

                        lMS.addTrack(videoTrack);
                        // The stream is removed from the connection and added back once the new
                        // track and preview renderer are in place, this time with empty
                        // constraints.
                        mPeerConnect.removeStream(lMS);

                        lMS.videoTracks.get(0).addRenderer(
                                new VideoRenderer(localRender));
                        MediaConstraints stmc = new MediaConstraints();
                        mPeerConnect.addStream(lMS, stmc);

                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * CONNECTED lays out the video and starts the clock. DISCONNECTED only shows a warning without
     * ending the call. FAILED and CLOSED end the call.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
            updateVideoView();
        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
            UI.showToastSafe("网络连接不稳定，请稍后再试");

        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
            UI.showToastSafe("网络连接失败");
            disconnectAndExit();
        } else if (newState == PeerConnection.IceConnectionState.CLOSED) {
            disconnectAndExit();
        }

        Log.i(TAG, "PCObserver onIceConnectionChange " + newState);

    }

    /**
     * Remote video goes to the full-screen renderer; an audio call renders nothing. For a video
     * call the stream must carry at least one video track.
     */
    @Override
    public void onAddStream(MediaStream stream) {
        if (type.equals("video")) {
            stream.videoTracks.get(0).addRenderer(
                    new VideoRenderer(remoteRender));
        }
    }

    /**
     * Height of the local preview box as a percentage of screen height, set by updateVideoView; it
     * is 0 until ICE connects.
     */
    private int yPercent;

    @Override
    public void onRemoveStream(MediaStream stream) {
        if (type.equals("video")) {
            stream.videoTracks.get(0).dispose();
        }

    }

    /**
     * Each locally gathered candidate is sent at once, under the candidate, label and id keys that
     * handleSignalMessage reads back.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        HashMap<String, Object> json = new HashMap<String, Object>();
        json.put("type", "candidate");
        json.put("candidate", candidate.sdp);
        json.put("label", candidate.sdpMLineIndex);
        json.put("id", candidate.sdpMid);
        json.put("hidden", "nimalagebi");
        Log.i("activity", "PCObserver onIceCandidate: " + json);
        try {
            XmppManager.getInstance().sendMessage(
                    msg.who_jid.toLowerCase(), json,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the elapsed call time for both clock labels.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    /**
     * Null until the first clock tick, which initializes it.
     */
    private Calendar calendar;

    /**
     * Lays out the video views and starts the call clock once. The corner preview is 30% of screen
     * width wide and that width times proportion tall, converted to a percent of height. On
     * 1080x1920: x = 324, y ≈ 535.85, yPercent = 28.
     */
    private void updateVideoView() {
        if (type.equals("video")) {
            double proportion = 1.6538461446762085;
            WindowManager wm = (WindowManager) getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            int x = Math.round(width * 0.3f);
            double y = (x * proportion);
            yPercent = (int) Math.round(y / height * 100);
            HuVideoRenderer.update(localRender, 67, 2, 30, yPercent, scalingType);
            HuVideoRenderer.update(remoteRender, 0, 0, 100, 100, scalingType);
            if (!isfinish) {

                isfinish = true;
                // Ticks at once and then every 1000 ms; the task only posts to handler, which
                // updates the labels on the main thread.
                timer.schedule(task, 0, 1000);
            }

        } else {
            if (!isfinish) {

                isfinish = true;
                timer.schedule(task, 0, 1000);
            }
        }
    }

    /**
     * Ends the call only when the broadcast's Body names this call's peer, compared without case;
     * broadcasts about other peers are ignored.
     */
    public BroadcastReceiver receiverReturnnotallow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Body body = (Body) intent
                    .getSerializableExtra("whoBody");
            if (msg.who_jid.toLowerCase().equals(
                    body.who_jid.toLowerCase())) {
                disconnectAndExit();
            }
        }
    };
    /**
     * Passes the broadcast's body JSON and account extra to handleSignalMessage on the main
     * thread.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String body = intent.getStringExtra("body");
            String acc = intent.getStringExtra("whoAccount");
            handleSignalMessage(body, acc);

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        videoView.onPause();
    }

    /**
     * Back shows a notice that leaving during a call is not possible; every key, back included,
     * returns false without reaching super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event2) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "通话中.不能返回", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        return false;

    }

    /**
     * Compares dotted versions part by part, first by part length and then by text, so numeric
     * parts without leading zeros sort numerically: "1.10" vs "1.9" gives 1 at the second part. If
     * all shared parts match, the one with more parts is larger: "1.2" vs "1.2.1" gives -1. Only
     * the sign matters; a null argument throws.
     */
    public static int compareVersion(String version1, String version2)
            throws Exception {
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }
        String[] versionArray1 = version1.split("\\.");//注意此处为正则匹配，不能用"."；
        String[] versionArray2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArray1.length, versionArray2.length);//取最小长度值
        int diff = 0;
        while (idx < minLength

                && (diff = versionArray1[idx].length() - versionArray2[idx].length()) == 0//先比较长度

                && (diff = versionArray1[idx].compareTo(versionArray2[idx])) == 0) {//再比较字符

            ++idx;

        }

        //如果已经分出大小，则直接返回，如果未分出大小，则再比较位数，有子版本的为大；

        diff = (diff != 0) ? diff : versionArray1.length - versionArray2.length;

        return diff;

    }

    /**
     * 设置扬声器
     *
     * @param activity 用于获取音频服务
     * @param on 是否开启扬声器
     */
    public void setSpeakerphoneOn(Activity activity, boolean on) {
        // Turning the speaker on sets communication mode only when the release string's first part
        // is 5 or more: "4.4.2" leaves the mode alone, while "7.1" sets it. Turning the speaker
        // off always sets communication mode.
        AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (on) {
            String[] valus = Build.VERSION.RELEASE.split("\\.");
            if (Integer.valueOf(valus[0]) >= 5) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            mAudioManager.setSpeakerphoneOn(true);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setSpeakerphoneOn(false);
        }
        Log.i("tagssss", "AudioManager. +" + mAudioManager.isSpeakerphoneOn()+Build.VERSION.RELEASE);
    }

    /**
     * 设置扬声器
     *
     * @param on 是否开启扬声器
     */
    private void setSpeakerphoneOn(boolean on) {
        setSpeakerphoneOn(this, on);
    }

    /**
     * Set 2000 ms after onCreate by its one-shot timer; until then disconnectAndExit keeps
     * retrying instead of tearing down.
     */
    private boolean isfinishv = false;
    /**
     * Created on the main thread, so the clock text is set there even though the timer task runs
     * on the Timer's own thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A null calendar marks the first tick, which shows zero; each later tick adds one
            // second, so the text advances with the 1000 ms schedule.
            if (msg.what == 1) {
                if (calendar == null) {
                    calendar = Calendar.getInstance();

                    // The deprecated Date constructor gives a midnight time, which HH:mm:ss shows
                    // as 00:00:00.
                    calendar.setTime(new Date(0, 0, 0, 0, 0, 0));
                } else {
                    calendar.add(Calendar.SECOND, 1);
                }
                String time = sdf.format(calendar.getTime());
                txtVideoTime.setText(time);
                txtSessionTime.setText(time);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Shared by updateVideoView, which schedules task on it, and onDestroy, which cancels it.
     */
    Timer timer = new Timer();
    /**
     * Each run posts message 1 to handler, one tick of the call clock.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
}
