/*
 * Reads a media stream from a URL until its extractor reports DRM init data, turns that data into
 * an offline MediaDrm key request, has a license manager execute it on a background thread, and
 * hands the resulting key to a listener. fetch() drives the nested HTTP data source and extractors
 * on the caller's thread, and track() throws to stop reading. Requests are posted to a request
 * thread as message 0 (provisioning) or 1 (key), and their results come back on a separate
 * response thread, where they are applied to MediaDrm. If the session needs provisioning, the
 * fetch is stored and replayed once the provision response is applied. Both threads run until
 * close().
 */
package com.briridor.virtuososdk.drm;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.exoplayer.com.google.android.exoplayer.extractor.DefaultExtractorInput;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.Extractor;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.ExtractorInput;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.ExtractorOutput;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.PositionHolder;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.PsshAtomUtil;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.SeekMap;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.TrackOutput;
import com.briridor.exoplayer.com.google.android.exoplayer.upstream.DataSource;
import com.briridor.exoplayer.com.google.android.exoplayer.upstream.DataSpec;
import com.briridor.exoplayer.com.google.android.exoplayer.upstream.UriDataSource;
import com.briridor.exoplayer.com.google.android.exoplayer.util.Assertions;
import com.briridor.exoplayer.com.google.android.exoplayer.util.Util;
import com.briridor.virtuososdk.client.drm.IDrmInitData;
import com.briridor.virtuososdk.client.drm.ILicenseManager;
import com.briridor.virtuososdk.client.drm.UUIDS;
import com.briridor.virtuososdk.client.drm.UnsupportedDrmException;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * KeyFetcher fetches DRM keys from a media url.  If the license may be persisted, the
 * returned key data is saved with the license manager under the atom data.
 */
public class KeyFetcher implements ExtractorOutput {

  /**
   * A listener interface for DRM key responses
   */
  public interface KeyResponseHandler {

    /**
     * Called when the key has been received
     *
     * @param atomData  The atom data from the initialisation segment
     * @param response The key
     * @param ex The error if one was thrown when fetching the key.
     */
    void onKeyResponse( String atomData, byte[] response, Exception ex );

    /**
     * Called when provisioning is complete, and before any key is fetched if one
     * was attempted.
     */
    void onProvisioned();
  }

  /**
   * Thread whose looper runs ResponseHandler, so results from the license manager are applied to
   * MediaDrm here rather than on the caller's thread.
   */
  private final HandlerThread responseThread;
  private final KeyResponseHandler responseListener;
  /**
   * Byte offset into the media stream. fetch() reads from it and writes the input's position back
   * in its finally block, so a later fetch on this instance resumes there. The provisioning-only
   * constructor leaves it null.
   */
  private final PositionHolder positionHolder;
  /**
   * Passed as the optional parameters of every getKeyRequest call; may be null.
   */
  private final HashMap<String, String> optionalParameters;
  /**
   * Key system id, used to pick the scheme data out of the init data and sent with every license
   * manager request.
   */
  private final UUID uuid;
  private final Context context;

  private MediaDrm mediaDrm;
  private ResponseHandler responseMessageHandler;
  private RequestHandler requestMessageHandler;
  /**
   * Session used for key requests and responses. It stays null when opening it threw
   * NotProvisionedException, and onProvisionResult opens it after provisioning.
   */
  private byte[] sessionId;
  /**
   * Set when the session could not be opened for lack of provisioning; fetch() then starts
   * provisioning instead of reading the stream.
   */
  private boolean provisionRequired;
  /**
   * Lets requestProvisioning keep at most one provision request outstanding; it is cleared when
   * the result arrives or on close().
   */
  private boolean provisioningInProgress;
  /**
   * The fetch that arrived while provisioning was required, replayed by onProvisionResult after
   * the session opens. A later deferred fetch replaces an earlier one.
   */
  private PendingRequest pendingRequest;
  /**
   * True only when this instance opened the session itself, so close() closes its own session and
   * leaves a caller-supplied one open.
   */
  private boolean ownsSession;

  /**
   * A Provisioning object with no options can be constructed to provision the
   * drm to support offline download.
   */
  public static class SessionProvisioner {
    private final KeyFetcher keyFetcher;

    /**
     * @param context The context.
     * @param listener A callback to listen for key responses, and provisioning.
     */
    public SessionProvisioner( final Context context, final MediaDrm drm, final KeyResponseHandler listener ) {
      // Uses the private constructor: the given MediaDrm is used as is, and no session is opened
      // or owned.
      keyFetcher = new KeyFetcher(context, drm, listener);
    }

    /**
     * Request provisioning.
     */
    public void requestProvisioning() {
      // Sends a provision request with an empty RequestObject; its null atom data means no key
      // request follows provisioning.
      keyFetcher.startProvisioning();
    }

    /**
     * Close to cleanup resources.
     */
    public void close() {
      keyFetcher.close();
    }
  }

  /**
   * Construct an instance with some assumed values.
   */
  private KeyFetcher( final Context context, final MediaDrm mediaDrm, final KeyResponseHandler listener ) {
    this.context = context;
    this.mediaDrm = mediaDrm;
    // The fields that only key fetching needs are left null for this provisioning-only instance.
    this.uuid = null;
    this.licenseManager = null;
    this.optionalParameters = null;
    this.positionHolder = null;
    this.responseListener = listener;
    this.provisionRequired = false;
    this.ownsSession = false;
    this.provisioningInProgress = false;

    // Each instance starts two looper threads: blocking license calls run on the request thread,
    // and their results are handled on the response thread.
    this.responseThread = new HandlerThread("DrmResponseHandler");
    responseThread.start();
    responseMessageHandler = new ResponseHandler(responseThread.getLooper());
    this.requestThread = new HandlerThread("DrmRequestHandler");
    requestThread.start();
    requestMessageHandler = new RequestHandler(requestThread.getLooper());
  }

  /**
   * Construct a KeyFetcher with an optional session id parameter.
   * When sessionId is not supplied, a new session is opened.
   *
   * @param context           The context passed to the license manager.
   * @param uuid              The uuid of the KeySystem.
   * @param listener          Listens for key responses.
   * @param optionalParameters Additional parameters for license  request.
   * @throws UnsupportedDrmException
   */
  public KeyFetcher( final Context context, final UUID uuid, final ILicenseManager licenseMgr,
                     final KeyResponseHandler listener, final HashMap<String, String> optionalParameters, final MediaDrm md,
                     final byte[] sessId ) throws UnsupportedDrmException {
    this.uuid = uuid;
    this.provisionRequired = false;
    try {
      // A supplied MediaDrm is reused; otherwise one is created for the uuid, which throws
      // UnsupportedSchemeException when the device lacks that scheme.
      mediaDrm = (md == null) ? new MediaDrm(this.uuid) : md;
      sessionId =
          (sessId == null) ? mediaDrm.openSession() : sessId;
    } catch (UnsupportedSchemeException e) {
      // Code 1 is used for an unsupported scheme and code 2 for any other failure while creating
      // the DRM or opening the session.
      throw new UnsupportedDrmException(1, e);
    } catch (NotProvisionedException e) {
      // Not fatal: sessionId stays null, and the flag makes the first fetch provision before
      // anything else.
      provisionRequired = true;
    } catch (Exception e) {
      throw new UnsupportedDrmException(2, e);
    }
    // Ownership depends only on whether a session id was passed, even when opening the session
    // failed.
    this.ownsSession = sessId == null;
    this.provisioningInProgress = false;
    this.positionHolder = new PositionHolder();
    this.licenseManager = licenseMgr;
    this.optionalParameters = optionalParameters;
    this.context = context;
    this.responseListener = listener;
    this.responseThread = new HandlerThread("DrmResponseHandler");
    responseThread.start();
    responseMessageHandler = new ResponseHandler(responseThread.getLooper());
    this.requestThread = new HandlerThread("DrmRequestHandler");
    requestThread.start();
    requestMessageHandler = new RequestHandler(requestThread.getLooper());
  }

  /**
   * @param context The context passed to the license manager.
   * @param uuid           The uuid of the KeySystem.
   * @param listener       Listens for key responses.
   * @param optionalParameters Additional parameters for license  request.
   * @throws UnsupportedDrmException
   */
  public KeyFetcher( final Context context, final UUID uuid, final ILicenseManager licenseManager, final KeyResponseHandler listener,
                     final HashMap<String, String> optionalParameters ) throws UnsupportedDrmException {
    // Passes null for both the DRM and the session, so a new MediaDrm is created and its session
    // is owned by this instance.
    this(context, uuid, licenseManager, listener, optionalParameters, null, null);
  }

  /**
   * Closes the fetcher.  Can be called to clean up resources after each fetch.
   */
  public void close() {
    // Pending messages are dropped and the handler fields nulled; the request handler reads
    // responseMessageHandler before posting, so a license call finishing after close posts no
    // result.
    if (responseMessageHandler != null) {
      responseMessageHandler.removeCallbacksAndMessages(null);
    }
    if (requestMessageHandler != null) {
      requestMessageHandler.removeCallbacksAndMessages(null);
    }
    responseMessageHandler = null;
    requestMessageHandler = null;
    // quit() ends both loopers without running the messages still queued.
    responseThread.quit();
    requestThread.quit();
    if (ownsSession) {
      mediaDrm.closeSession(sessionId);
    }
    provisioningInProgress = false;
  }

  /**
   * A provision call can be sent to the device to provision the DRM scheme to support
   * persistent key storage (assuming the DRM scheme supports this).  The request is asynchronous.
   */
  private void startProvisioning() {
    requestProvisioning( new RequestObject() );
  }

  /**
   * Fetch the key associated with entityUri
   *
   * @param entityUri  The url of the entity containing the drm init data.
   * @param extractors An ordered array of extractors to be used to parse the entity stream.
   */
  public void fetch( String entityUri, Extractor... extractors ) {
    // While the session needs provisioning, the call only records the request; onProvisionResult
    // replays it on the response thread once provisioning succeeds.
    if (provisionRequired) {
      pendingRequest = new PendingRequest(entityUri, extractors);
      startProvisioning();
      CnCLogger.Log.d( "Requires provisioned session" );
    } else {
      // A new data source is made for each call, with 8-second connect and read timeouts and no
      // cross-protocol redirects.
      final DataSource dataSource = new HttpDataSource(Util.getUserAgent());
      ExtractorInput input = null;
      try {
        // Reads from the saved position to the end: a length of -1 in the DataSpec leaves the
        // range open, so the Range header becomes "bytes=position-".
        long position = positionHolder.position;
        long inputLength = dataSource.open(new DataSpec(Uri.parse(entityUri), position, -1, null));
        // The input length is measured from the start of the stream. For example, position 1000
        // with 5000 bytes returned gives an end of 6000, and an unknown length stays -1.
        long length = inputLength != -1 ? inputLength + position : inputLength;
        input = new DefaultExtractorInput(dataSource, position, length);

        // With no extractors given, one instance of each default extractor class is created, in
        // the order of the default list.
        if (extractors == null || extractors.length == 0) {
          extractors = new Extractor[ExtractorSampleSource.DEFAULT_EXTRACTOR_CLASSES.size()];
          for (int i = 0; i < extractors.length; i++) {
            try {
              extractors[i] = ExtractorSampleSource.DEFAULT_EXTRACTOR_CLASSES.get(i).newInstance();
            } catch (InstantiationException ex) {
              throw new IllegalStateException("Unexpected error creating default extractor", ex);
            } catch (IllegalAccessException ex) {
              throw new IllegalStateException("Unexpected error creating default extractor", ex);
            }
          }
        }

        // ExtractorHolder picks one of the extractors by sniffing the input and gives it this
        // fetcher as its output, so the drmInitData and track callbacks land here.
        Extractor extractor = new ExtractorSampleSource.ExtractorHolder(extractors, this).selectExtractor(input);
        int result = Extractor.RESULT_CONTINUE;
        // Runs until the extractor stops returning RESULT_CONTINUE or a callback throws. Any
        // drmInitData callback runs inside this loop, on the thread that called fetch().
        while (result == Extractor.RESULT_CONTINUE) {
          result = extractor.read(input, positionHolder);
        }

      } catch (IOException ex) {
        // Errors reach the listener. Only the abort raised by track() is just logged.
        notifyError(ex);
      } catch (InterruptedException ex) {
        CnCLogger.Log.w("fetchie", ex);
        ex.printStackTrace();
        notifyError(ex);
      } catch (UnsupportedTrackException ex) {
        // track() aborts the extraction.
        CnCLogger.Log.d("fetch ite");
      } catch (Exception ex) {
        CnCLogger.Log.w("fetche", ex);
        ex.printStackTrace();
        notifyError(ex);
      } finally {
        // Saving the reached position lets a later fetch resume where reading stopped, including
        // after the track() abort.
        if (input != null) {
          positionHolder.position = input.getPosition();
        }
        try {
          dataSource.close();
        } catch (IOException ex) {
          CnCLogger.Log.w("fetch finally", ex);
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public TrackOutput track( int i ) {
    // The fetcher never consumes samples, so the first track request aborts extraction. fetch()
    // catches this exception and only logs it.
    throw new UnsupportedTrackException();
  }

  /**
   * No track or seek information is needed for key fetching, so these callbacks do nothing.
   */
  @Override
  public void endTracks() {

  }

  @Override
  public void seekMap( SeekMap seekMap ) {

  }

  @Override
  public void drmInitData( IDrmInitData drmInitData ) {
    // Runs on the thread that called fetch(). It builds the key request there and hands it to the
    // request thread.
    handleInitData(drmInitData);
  }

  /**
   * Object to hold a drm request and any response
   */
  public static class RequestObject {
    /**
     * Init data passed to getKeyRequest; its Base64 form is the key under which the license is
     * saved. A null value means no key request follows provisioning.
     */
    public final byte[] mAtomData;
    final String mimeType;
    /**
     * Holds the MediaDrm ProvisionRequest or KeyRequest built before the message is posted; the
     * request handler casts it according to the message code.
     */
    Object response;

    /**
     * Construct a new request with a null atom.
     */
    public RequestObject() {
      this( null, null );
    }

    /**
     * Construct a request with anew request (with null object) and atom data.
     * @param atom the atom authorizing the request.
     * @param md the mime type for the request.
     */
    public RequestObject( byte[] atom, String md ) {
      mAtomData = atom;
      mimeType = md;
    }
  }

  /**
   * Pairs a request with what the license manager returned or with the exception it threw.
   */
  private class RequestResult {
    final RequestObject request;
    /**
     * Either the response bytes or an Exception; onProvisionResult and onKeyResult check for
     * Exception first.
     */
    Object response;

    RequestResult( RequestObject request ) {
      this.request = request;
    }
  }

  /**
   * Runs on the response thread. Code 0 is a provisioning result and 1 a key result, matching the
   * codes used when the request was posted.
   */
  private class ResponseHandler extends Handler {

    ResponseHandler( Looper looper ) {
      super(looper);
    }

    @Override
    public void handleMessage( Message msg ) {
      switch (msg.what) {
        case 0:
          onProvisionResult((RequestResult) msg.obj);
          break;
        case 1:
          onKeyResult((RequestResult) msg.obj);
          break;
      }
    }
  }

  /**
   * Runs the blocking license manager calls on the request thread.
   */
  private class RequestHandler extends Handler {

    RequestHandler( Looper looper ) {
      super(looper);
    }

    @Override
    public void handleMessage( Message msg ) {
      RequestObject obj = null;
      Object returned = null;
      try {
        obj = (msg.obj != null) ? (RequestObject) msg.obj : null;
        if (obj == null)
          throw new NullRequestException("request is null.");
        switch (msg.what) {
          case 0:
            // The provision request built by requestProvisioning travels in obj.response. The
            // reply is stored in a new RequestResult, and obj is left unchanged.
            returned = licenseManager.executeProvisionRequest(uuid, (MediaDrm.ProvisionRequest) obj.response);
            break;
          case 1:
            returned = licenseManager.executeKeyRequest(uuid, (MediaDrm.KeyRequest) obj.response);
            break;
          default:
            // Any other message code becomes an exception result and is passed on like a failed
            // request.
            throw new RuntimeException();
        }
      } catch (Exception ex) {
        // Every failure, including a null request, is carried as the response instead of escaping
        // the handler; for a null request, the result's request is also null.
        returned = ex;
      }

      final RequestResult res = new RequestResult(obj);
      res.response = returned;
      // msg.what is passed through unchanged, so the response handler can tell provisioning (0)
      // from key (1) results. Unless the fetcher was closed, a result is posted, with any exception
      // as its response, so the caller's listener hears back.
      final ResponseHandler handler = responseMessageHandler;
      if (handler != null) {
        handler.obtainMessage(msg.what, res).sendToTarget();
      }
    }
  }

  private class NullRequestException extends Exception {
    NullRequestException( String msg ) {
      super(msg);
    }
  }

  /**
   * Unchecked, so it can pass out of the extractor's read() through track(), which declares no
   * exceptions.
   */
  private final class UnsupportedTrackException extends RuntimeException {
  }

  /**
   * Errors reach the listener as a key response with null atom data and a null key.
   */
  private void notifyError( Exception ex ) {
    if (responseListener != null) {
      responseListener.onKeyResponse( null, null, ex);
    }
  }

  /**
   * A NotProvisionedException starts provisioning with the same request, so its key request is
   * retried after the provision response is applied. While another provision request is
   * outstanding, this request is not queued. Any other error goes to the listener.
   */
  private void handleRequestError( final RequestObject request, final Exception e ) {
    if (e instanceof NotProvisionedException) {
      requestProvisioning( request );
    } else {
      notifyError( e );
    }
  }

  /**
   * Queries the session's key status and returns true only when it has a PersistAllowed entry
   * equal to "true", ignoring case. A missing entry or an empty value gives false.
   */
  private boolean isPersistAllowed() {
    HashMap<String, String> infoMap = mediaDrm.queryKeyStatus(sessionId);
    if (CnCLogger.Log.isLevel( CommonUtil.CnCLogLevel.DEBUG )) {
      for (HashMap.Entry<String, String> entry : infoMap.entrySet()) {
        CnCLogger.Log.d(entry.getKey() + ":" + entry.getValue());
      }
    }

    boolean persistAllowed = false;
    if (infoMap.containsKey("PersistAllowed")) {
      String value = infoMap.get("PersistAllowed");
      persistAllowed = !TextUtils.isEmpty( value ) && value.equalsIgnoreCase( "true" );
    }
    return persistAllowed;
  }

  /**
   * NO_WRAP keeps the Base64 text on one line so it can serve as a key string; a null atom gives
   * null.
   */
  private String toBase64( byte[] atom ) {
    return (atom != null) ? Base64.encodeToString( atom, Base64.NO_WRAP ) : null;
  }

  /**
   * Saves the key under the Base64 of the atom data only when the key status allows persistence.
   * Either way the listener receives the key result, with null atom data when nothing was saved.
   */
  private void saveLicense( byte[] atom, byte[] keyResult ) {
    String atomData = null;
    if( isPersistAllowed() ) {
      atomData = toBase64( atom );
      CnCLogger.Log.d("Atom Data { " + new String( atom ) + ", " + atomData );
      licenseManager.saveKey(context,  atomData, keyResult );
    }
    else {
      CnCLogger.Log.d( "License cannot be persisted" );
    }

    if( responseListener != null )
      responseListener.onKeyResponse( atomData, keyResult, null);
  }

  /**
   * Wraps requestKey so that any failure, such as one thrown by getKeyRequest, is reported to the
   * listener instead of reaching the extraction or response thread.
   */
  private void performKeyRequest( RequestObject requestObj ) {
    try {
      requestKey( requestObj );
    } catch (Exception ex) {
      notifyError( ex );
    }
  }

  private void requestKey( final RequestObject requestObj ) {
    try {
      // KEY_TYPE_OFFLINE asks for a license that can be stored. The built KeyRequest travels in
      // the request object to the request thread as message 1.
      MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(sessionId, requestObj.mAtomData, requestObj.mimeType, MediaDrm.KEY_TYPE_OFFLINE, optionalParameters);
      requestObj.response = request;
      requestMessageHandler.obtainMessage( 1, requestObj ).sendToTarget();
    } catch (NotProvisionedException e) {
      handleRequestError( requestObj, e );
    }
  }

  /**
   * Returns without posting while a provision request is outstanding; the flag is cleared in
   * onProvisionResult and in close().
   */
  private void requestProvisioning( final RequestObject request ) {
    if (provisioningInProgress) {
      return;
    }
    provisioningInProgress = true;
    // getProvisionRequest runs on the caller's thread; only the license manager exchange runs on
    // the request thread.
    request.response = mediaDrm.getProvisionRequest();
    requestMessageHandler.obtainMessage( 0, request ).sendToTarget();
  }

  private void handleInitData( IDrmInitData initData ) {
    // Only the scheme data for this fetcher's uuid is used, and data for other key systems in the
    // media is ignored.
    IDrmInitData.SchemeInitData schemeInitData = initData.get(uuid);
    String keyMimeType = (schemeInitData != null) ? schemeInitData.mimeType : null;
    byte[] keyResponse = (schemeInitData != null) ? schemeInitData.data : null;

    // Media with no data for this uuid is reported as an error, and nothing is requested.
    if (keyResponse == null) {
      if( responseListener != null ) {
        responseListener.onKeyResponse( null, null, new IllegalStateException("Media does not support uuid: " + uuid) );
      }
      return;
    }

    if (Util.SDK_INT < 21) {
      // Below API 21 the Widevine scheme data is extracted from the PSSH atom.
      CnCLogger.Log.i("+++Android version<21, Reading pssh header");
      // Takes the Widevine data out of the atom; when parsing gives null, the original data is
      // used unchanged.
      byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(keyResponse, UUIDS.WIDEVINE_UUID);
      if (psshData != null) {
        keyResponse = psshData;
      }
    }
    performKeyRequest( new RequestObject( keyResponse, keyMimeType ) );
  }

  private void onProvisionResult( final RequestResult request ) {
    // Cleared first, so a failed provisioning can be retried by a later request.
    provisioningInProgress = false;
    if (request.response instanceof Exception) {
      notifyError( (Exception) request.response );
      return;
    }
    try {
      // The response is the raw bytes returned by the license manager. A wrong type or a DRM
      // rejection ends in notifyError.
      mediaDrm.provideProvisionResponse( (byte[]) request.response);
      // Only an instance that could not open its session opens one now; a session that was already
      // open keeps its id.
      if (provisionRequired) {
        provisionRequired = false;
        sessionId = mediaDrm.openSession();

        if (pendingRequest != null) {
          // The deferred fetch runs here, on the response thread, reading the stream and posting
          // its key request.
          fetch( pendingRequest.uri, pendingRequest.extractors );
        }
      }
      if( responseListener != null ) {
        // The listener hears onProvisioned after any replayed fetch. Key results for that fetch
        // come later, because they return through this same thread's queue.
        responseListener.onProvisioned();
      }
      // A request from a failed key request carries atom data and is retried here; the empty
      // request from startProvisioning has none.
      if( request.request.mAtomData != null ) {
        performKeyRequest( request.request );
      }

    } catch (DeniedByServerException e) {
      notifyError( e );
    } catch (NotProvisionedException e) {
      notifyError( e );
    } catch (Exception ex) {
      notifyError(ex);
    }
  }

  private void onKeyResult( final RequestResult request ) {
    CnCLogger.Log.d("onKeyResponse");
    if (request.response instanceof Exception) {
      CnCLogger.Log.e("onKeyResponse : ", (Exception) request.response);
      // A license server failure arrives here as the Exception the request handler caught. A
      // NotProvisionedException leads back into provisioning.
      handleRequestError( request.request, (Exception) request.response);
      return;
    }

    byte[] keyResponse = (byte[]) request.response;
    try {
      // For offline keys, provideKeyResponse returns the key set id, and that value, not the raw
      // server reply, is what gets saved.
      byte[] keyResult = mediaDrm.provideKeyResponse(sessionId, keyResponse);
      saveLicense( (request.request == null) ? null : request.request.mAtomData, keyResult );
    } catch (Exception ex) {
      handleRequestError( request.request, ex );
    }
  }

  /**
   * Holds the arguments of a fetch deferred until provisioning is done.
   */
  class PendingRequest {
    final String uri;
    final Extractor[] extractors;

    public PendingRequest( String uri, Extractor... extractors ) {
      this.uri = uri;
      this.extractors = extractors;
    }
  }

  //====================
  // Drm Keys
  //====================

  private final ILicenseManager licenseManager;
  /**
   * Thread whose looper runs RequestHandler, so license server calls do not block the caller.
   */
  private final HandlerThread requestThread;

  //=======================
  // DataSource
  //=======================

  private static class HttpDataSource implements UriDataSource {
    /**
     * The default connection timeout, in milliseconds.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    /**
     * The default read timeout, in milliseconds.
     */
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;

    /**
     * Redirects are followed by hand only when cross-protocol redirects are allowed, and reaching
     * this limit ends the attempt.
     */
    private static final int MAX_REDIRECTS = 20;
    /**
     * Matches "bytes start-end/total"; the range length is end - start + 1.
     */
    private static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("^bytes (\\d+)-(\\d+)/(\\d+)$");
    private final String userAgent;
    private final HashMap<String, String> requestProperties;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    /**
     * One skip buffer shared by all instances. getAndSet(null) hands it to one skipper at a time,
     * and a concurrent skip allocates its own 4096-byte buffer.
     */
    private final static AtomicReference<byte[]> skipBufferRef = new AtomicReference<>();
    private DataSpec dataSpec;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private boolean opened;
    /**
     * Bytes before the requested position that must be discarded when the server ignores the Range
     * header and replies 200.
     */
    private long bytesToSkip;
    private long bytesSkipped;
    /**
     * Number of bytes expected after skipping, or -1 when unknown.
     */
    private long contentLength;
    private long bytesRead;

    HttpDataSource( String userAgent ) {
      this(userAgent, DEFAULT_CONNECT_TIMEOUT_MILLIS, DEFAULT_READ_TIMEOUT_MILLIS, false);
    }

    HttpDataSource( String userAgent, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects ) {
      this.userAgent = Assertions.checkNotEmpty(userAgent);
      this.requestProperties = new HashMap<>();
      this.connectTimeoutMillis = connectTimeoutMillis;
      this.readTimeoutMillis = readTimeoutMillis;
      this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    public String getUri() {
      return this.connection == null ? null : this.connection.getURL().toString();
    }

    /**
     * Opens the connection, requires a 2xx status, works out the content length and opens the body
     * stream. On each failure the connection is closed and an HttpDataSourceException is thrown.
     */
    public long open( DataSpec dataSpec ) throws HttpDataSourceException {
      this.dataSpec = dataSpec;
      this.bytesRead = 0L;
      this.bytesSkipped = 0L;

      int responseCode;
      try {
        this.connection = this.openConnection(dataSpec);
      } catch (IOException e) {
        throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e, dataSpec, HttpDataSourceException.TYPE_OPEN);
      }

      try {
        responseCode = this.connection.getResponseCode();
      } catch (IOException e) {
        this.closeConnection();
        throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e, dataSpec, HttpDataSourceException.TYPE_OPEN);
      }

      if (responseCode >= 200 && responseCode <= 299) {
        // A 200 reply to a request with a nonzero position means the range was ignored, so the
        // first position bytes are skipped; a 206 starts at the requested byte. For example,
        // position 500 with a 200 reply gives bytesToSkip 500.
        this.bytesToSkip = responseCode == 200 && dataSpec.position != 0L ? dataSpec.position : 0L;
        // When flag bit 1 (gzip allowed) is clear, the header length is used; otherwise only the
        // spec's length is trusted.
        if ((dataSpec.flags & 1) == 0) {
          long contentLength = getContentLength(this.connection);
          // A length in the spec wins. Otherwise the header length minus the skipped bytes is
          // used, e.g. a header of 10000 with 500 to skip gives 9500. An unknown length stays -1.
          this.contentLength = dataSpec.length != -1L ? dataSpec.length : (contentLength != -1L ? contentLength - this.bytesToSkip : -1L);
        } else {
          this.contentLength = dataSpec.length;
        }

        try {
          this.inputStream = this.connection.getInputStream();
        } catch (IOException e) {
          this.closeConnection();
          throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }

        this.opened = true;
        return this.contentLength;
      } else {
        // Headers are read before closing so they can travel with the exception.
        Map<String, List<String>> headers = this.connection.getHeaderFields();
        this.closeConnection();
        throw new HttpDataSource.InvalidResponseCodeException(responseCode, headers, dataSpec);
      }
    }

    public int read( byte[] buffer, int offset, int readLength ) throws HttpDataSourceException {
      try {
        // Skipping happens on the first read, so open() never blocks on discarded bytes.
        this.skipFully();
        return this.readInternal(buffer, offset, readLength);
      } catch (IOException e) {
        throw new HttpDataSourceException(e, this.dataSpec, HttpDataSourceException.TYPE_READ);
      }
    }

    public void close() throws HttpDataSourceException {
      try {
        if (this.inputStream != null) {
          // Receives the count of bytes still unread (-1 if unknown) before the stream is closed.
          Util.maybeTerminateInputStream(this.connection, this.remainingBytes());

          try {
            this.inputStream.close();
          } catch (IOException e) {
            throw new HttpDataSourceException(e, this.dataSpec, HttpDataSourceException.TYPE_CLOSE);
          }
        }
      } finally {
        // The stream and the connection are cleared even when closing the stream threw.
        this.inputStream = null;
        this.closeConnection();
        if (this.opened) {
          this.opened = false;
        }

      }

    }

    final long remainingBytes() {
      // An unknown length stays -1; otherwise, for example, 9500 expected with 2000 read leaves
      // 7500.
      return this.contentLength == -1L ? this.contentLength : this.contentLength - this.bytesRead;
    }

    private HttpURLConnection openConnection( DataSpec dataSpec ) throws IOException {
      URL url = new URL(dataSpec.uri.toString());
      byte[] postBody = dataSpec.postBody;
      long position = dataSpec.position;
      long length = dataSpec.length;
      boolean allowGzip = (dataSpec.flags & 1) != 0;
      // Without cross-protocol redirects, HttpURLConnection follows redirects itself.
      if (!this.allowCrossProtocolRedirects) {
        return openConnection(url, postBody, position, length, allowGzip, true);
      } else {
        int redirectCount = 0;
        // The count is tested before it is incremented, so up to 21 connections are made. The body
        // is dropped after the first attempt, so redirected requests are sent without it.
        for (; redirectCount++ <= MAX_REDIRECTS; postBody = null) {
          HttpURLConnection connection = openConnection(url, postBody, position, length, allowGzip, false);
          int responseCode = connection.getResponseCode();
          // 307 and 308 are followed only when no body is being sent, since those codes require
          // resending it; the other redirect codes are followed in every case.
          if (responseCode == 300 || responseCode == 301 || responseCode == 302 || responseCode == 303 || postBody == null && (responseCode == 307 || responseCode == 308)) {
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            url = resolveRedirect(url, location);
          } else {
            return connection;
          }
        }

        throw new NoRouteToHostException("Too many redirects: " + redirectCount);
      }
    }

    private HttpURLConnection openConnection( URL url, byte[] postBody, long position, long length, boolean allowGzip, boolean followRedirects ) throws IOException {
      HttpURLConnection connection = CommonUtil.Parser.getConnection(url);
      connection.setConnectTimeout(this.connectTimeoutMillis);
      connection.setReadTimeout(this.readTimeoutMillis);
      connection.setRequestProperty("User-Agent", this.userAgent);
      // The copy of the extra headers into the connection is made while holding the map's lock.
      synchronized (this.requestProperties) {
        for (Map.Entry<String, String> requestProperty : this.requestProperties.entrySet()) {
          connection.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
        }
      }

      // A Range header is sent only when a start or an end is set. For example, position 100 with
      // length 50 gives "bytes=100-149", and position 100 with length -1 gives "bytes=100-".
      if (position != 0L || length != -1L) {
        String rangeRequest = "bytes=" + position + "-";
        if (length != -1L) {
          rangeRequest = rangeRequest + (position + length - 1L);
        }

        connection.setRequestProperty("Range", rangeRequest);
      }

      // Asks for an unencoded body so byte offsets and lengths match the stream.
      if (!allowGzip) {
        connection.setRequestProperty("Accept-Encoding", "identity");
      }

      connection.setInstanceFollowRedirects(followRedirects);
      connection.setDoOutput(postBody != null);
      if (postBody != null) {
        connection.setRequestMethod("POST");
        // An empty body is sent as a POST with nothing written to the output.
        if (postBody.length == 0) {
          connection.connect();
        } else {
          // Fixed-length streaming sets Content-Length and sends the body without buffering it
          // whole.
          connection.setFixedLengthStreamingMode(postBody.length);
          connection.connect();
          OutputStream os = connection.getOutputStream();
          os.write(postBody);
          os.close();
        }
      } else {
        connection.connect();
      }

      return connection;
    }

    private static URL resolveRedirect( URL url, String location ) throws IOException {
      // A redirect without a Location header cannot be followed.
      if (location == null) {
        throw new ProtocolException("Null location redirect");
      } else {
        // Resolves a relative location against the current URL; only http and https targets are
        // accepted.
        URL result = new URL(url, location);
        String protocol = result.getProtocol();
        if (!"https".equals(protocol) && !"http".equals(protocol)) {
          throw new ProtocolException("Unsupported protocol redirect: " + protocol);
        } else {
          return result;
        }
      }
    }

    /**
     * Returns the Content-Length value, or the Content-Range length when that is missing, or -1
     * when neither parses.
     */
    private static long getContentLength( HttpURLConnection connection ) {
      long contentLength = -1L;
      String contentLengthHeader = connection.getHeaderField("Content-Length");
      if (!TextUtils.isEmpty(contentLengthHeader)) {
        try {
          contentLength = Long.parseLong(contentLengthHeader);
        } catch (NumberFormatException e) {
          CnCLogger.Log.e("Unexpected Content-Length [" + contentLengthHeader + "]");
        }
      }

      String contentRangeHeader = connection.getHeaderField("Content-Range");
      if (!TextUtils.isEmpty(contentRangeHeader)) {
        Matcher matcher = CONTENT_RANGE_PATTERN.matcher(contentRangeHeader);
        if (matcher.find()) {
          try {
            // For example, "bytes 100-199/1000" gives 199 - 100 + 1 = 100.
            long contentLengthFromRange = Long.parseLong(matcher.group(2)) - Long.parseLong(matcher.group(1)) + 1L;
            if (contentLength < 0L) {
              contentLength = contentLengthFromRange;
            } else if (contentLength != contentLengthFromRange) {
              CnCLogger.Log.w("Inconsistent headers [" + contentLengthHeader + "] [" + contentRangeHeader + "]");
              // When the two headers disagree, the larger length is kept and a warning is logged.
              contentLength = Math.max(contentLength, contentLengthFromRange);
            }
          } catch (NumberFormatException e) {
            CnCLogger.Log.e("Unexpected Content-Range [" + contentRangeHeader + "]");
          }
        }
      }

      return contentLength;
    }

    private void skipFully() throws IOException {
      if (this.bytesSkipped != this.bytesToSkip) {
        byte[] skipBuffer = skipBufferRef.getAndSet(null);
        if (skipBuffer == null) {
          skipBuffer = new byte[4096];
        }

        while (this.bytesSkipped != this.bytesToSkip) {
          // Each pass reads at most the buffer size; for example, skipping 10000 bytes with a
          // 4096-byte buffer takes at least three reads.
          int readLength = (int) Math.min(this.bytesToSkip - this.bytesSkipped, (long) skipBuffer.length);
          int read = this.inputStream.read(skipBuffer, 0, readLength);
          // The interrupt check after each read lets a cancelled load stop skipping.
          if (Thread.interrupted()) {
            throw new InterruptedIOException();
          }

          if (read == -1) {
            throw new EOFException();
          }

          this.bytesSkipped += read;
        }

        // The buffer goes back to the shared slot for the next skip.
        skipBufferRef.set(skipBuffer);

      }
    }

    private int readInternal( byte[] buffer, int offset, int readLength ) throws IOException {
      if (readLength == 0) {
        return 0;
      } else {
        int read = this.inputStream.read(buffer, offset, readLength);
        if (read == -1) {
          // An end of stream before the known content length is an error; otherwise -1 signals a
          // normal end.
          if (this.contentLength != -1L && this.contentLength != this.bytesRead) {
            throw new EOFException();
          } else {
            return -1;
          }
        } else {
          this.bytesRead += (long) read;
          return read;
        }
      }
    }

    private void closeConnection() {
      if (this.connection != null) {
        try {
          this.connection.disconnect();
        } catch (Exception e) {
          CnCLogger.Log.e("Unexpected error while disconnecting", e);
        }

        this.connection = null;

      }
    }

    /**
     * Carries the status code and headers of a reply outside the 2xx range.
     */
    final class InvalidResponseCodeException extends HttpDataSourceException {
      final int responseCode;
      final Map<String, List<String>> headerFields;

      InvalidResponseCodeException( int responseCode, Map<String, List<String>> headerFields, DataSpec dataSpec ) {
        super("Response code: " + responseCode, dataSpec, HttpDataSourceException.TYPE_OPEN);
        this.responseCode = responseCode;
        this.headerFields = headerFields;
      }
    }


    /**
     * The type field records whether opening, reading or closing failed.
     */
    class HttpDataSourceException extends IOException {

      public static final int TYPE_OPEN = 1;

      public static final int TYPE_READ = 2;

      public static final int TYPE_CLOSE = 3;

      @SuppressWarnings("javadoc")
      public final int type;

      @SuppressWarnings("javadoc")
      final DataSpec dataSpec;


      HttpDataSourceException( String message, DataSpec dataSpec, int type ) {
        super(message);
        this.dataSpec = dataSpec;
        this.type = type;
      }

      /**
       * @param cause The error's cause.
       * @param dataSpec The data spec containing the request.
       * @param type The type of the operation being performed.
       */
      HttpDataSourceException( IOException cause, DataSpec dataSpec, int type ) {
        super(cause);
        this.dataSpec = dataSpec;
        this.type = type;
      }

      /**
       * @param message The message accompanying the exception.
       * @param cause The error's cause.
       * @param dataSpec The data spec containing the request.
       * @param type The type of the operation being performed.
       */
      HttpDataSourceException( String message, IOException cause, DataSpec dataSpec, int type ) {
        super(message, cause);
        this.dataSpec = dataSpec;
        this.type = type;
      }

    }
  }
}
