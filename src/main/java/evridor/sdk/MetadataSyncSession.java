/*
 * Synchronises metadata and manifests in two phases. start sends one metadata request built from
 * the language, country and content options in settings. stop runs the manifest phase: it requests
 * a manifest for the first starred dataset and, after each manifest reply, queries again until a
 * query finds no starred dataset. metadataRequest and manifestRequest hold the outstanding request
 * of each phase; the listeners clear them on error, cancel, timeout and metadata completion, and
 * replies arriving after a cancel are dropped by checking them. Results go to the settings'
 * metadata store and sync status, and lifecycle events are forwarded to the optional callbacks
 * from settings.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;

public class MetadataSyncSession extends SessionController {
	private MetadataSync settings;
	private RequestListener metadataCallback;
	private RequestListener manifestCallback;
	private String pendingDatasetId = null;
	private MetadataRequest3 metadataRequest;
	private ManifestRequest manifestRequest;

	/**
	 * Finds the first dataset the repository reports as starred, builds a one-item request list
	 * for it with byte 0 and the configured country, and remembers its id in pendingDatasetId.
	 * Returns false when a manifest request was started, and true when none was needed, in which
	 * case manifestRequest is cleared.
	 */
	private synchronized boolean sendManifestQuery() {
		String country = settings.getCountry();
		PlaceRepository repository = settings.getPlaceRepository();
		RequestList requestList = null;
		boolean needsUpdate = false;

		com.jalnetec.nb.data.DataItem datasets[] = repository.getPlaces();
		if (datasets != null) {
			for (int i = 0, len = datasets.length; i < len; i++) {
				// needsUpdate is reused: here it holds the starred test, and it is overwritten
				// below before being returned.
				needsUpdate = repository.isStarred(datasets[i]);
				if (needsUpdate) {
					requestList = new RequestList();
					requestList.addItem(new WantedContent(
							(byte) 0, datasets[i]
									.getDatasetId(), country));
					pendingDatasetId = datasets[i].getDatasetId();
					DebugLog3
							.logObjectBit38Level8("[MMSM] Need to update manifist for city "
									+ pendingDatasetId);
					// Only one dataset is requested per query; the loop stops at the first starred
					// one.
					break;
				}

				DebugLog3
						.logObjectBit38Level8("[MMSM] manifist is current for city "
								+ datasets[i].getDatasetId());
			}
		} else {
			DebugLog3.logObjectBit38Level8("[MMSM] No cities selected");
		}

		if (requestList != null) {
			manifestRequest = ManifestRequest.create(new ManifestListener(),
					settings.getContext());
			manifestRequest.start(requestList);
			DebugLog3.logObjectBit38Level8("[MMSM] Manifest query sent");
			needsUpdate = false;
		} else {
			DebugLog3.logObjectBit38Level8("[MMSM] All manifests are current");
			needsUpdate = true;
			manifestRequest = null;
		}

		return needsUpdate;
	}

	private static final String LOG_PREFIX = "[MMSM] ";

	/**
	 * settings.init() runs before the callbacks are read from settings.
	 */
	public MetadataSyncSession(MetadataSync settings) {
		settings.init();
		this.settings = settings;
		metadataCallback = settings.getMetadataCallback();
		manifestCallback = settings.getManifestCallback();
	}

	@Override
	public void cancelRequest() {
		// Cancels whichever phase is outstanding and clears its field, so the listeners' null
		// checks drop any late reply.
		if (metadataRequest != null) {
			metadataRequest.cancelRequest();
			metadataRequest = null;
		}
		if (manifestRequest != null) {
			manifestRequest.cancelRequest();
			manifestRequest = null;
		}
	}

	@Override
	public void destroy() {
		if (metadataRequest != null) {
			metadataRequest.cancelRequest();
			metadataRequest = null;
		}
		if (manifestRequest != null) {
			manifestRequest.cancelRequest();
			manifestRequest = null;
		}
	}

	@Override
	public void masterClear() {
	}

	@Override
	public void start() {
		// Only one metadata request may run at a time; the listener clears the field when that
		// request completes, fails, times out or is cancelled.
		if (metadataRequest != null) {
			throw new IllegalStateException("Metadata sync already in progress");
		}
		DebugLog3.logObjectBit38Level8(LOG_PREFIX + "startMetadataSync");

		String country = settings.getCountry();
		RegionInfo info = new RegionInfo();
		info.setName(settings.getLanguage());
		info.setEnabled(true);
		// Each enabled option adds one WantedContent entry with its own byte value, an empty name
		// and the configured country; the core option adds two.
		if (settings.wantsCoreContent()) {
			info.addEntry(new WantedContent((byte) 2, "",
					country));
			info.addEntry(new WantedContent((byte) 0, "",
					country));
		}
		if (settings.wantsSecondaryContent()) {
			info.addEntry(new WantedContent((byte) 1,
					"", country));
		}
		if (settings.wantsExtendedContent()) {
			info.addEntry(new WantedContent((byte) 4, "",
					country));
		}
		if (settings.wantsOptionalContentA()) {
			info.addEntry(new WantedContent((byte) 5, "",
					country));
		}
		if (settings.wantsOptionalContentB()) {
			info.addEntry(new WantedContent((byte) 6, "",
					country));
		}

		info.setMaxZoom(settings.getScreenHeight());
		info.setMinZoom(settings.getScreenWidth());
		info.setDefaultZoom(settings.getScreenResolution());

		metadataRequest = MetadataRequest3.create(new MetadataListener(),
				settings.getContext());
		metadataRequest.execute(info);

		DebugLog3.logObjectBit38Level8(LOG_PREFIX
				+ "Metadata source query sent");
	}

	@Override
	public synchronized void stop() {
		// Does nothing while a manifest request is outstanding; otherwise it begins the manifest
		// phase and reports completion at once if no dataset needs a query.
		if (manifestRequest != null) {
			return;
		}

		DebugLog3.logObjectBit38Level8(LOG_PREFIX + "startManifestSync");
		if (sendManifestQuery()) {
			DebugLog3.logObjectBit38Level8(LOG_PREFIX
					+ "Manifest upto date, no manifest query triggered");
			settings.getSyncStatus().onStatusChanged(true, null);
			manifestRequest = null;
		}
	}

	@Override
	public boolean isRunning() {
		// isRunning tracks the metadata request and isReady the manifest request; each is true
		// only while its field is set.
		return metadataRequest != null;
	}

	@Override
	public boolean isReady() {
		return manifestRequest != null;
	}

	private class MetadataListener implements MetadataCallback {

		@Override
		public void onMetadataReceived(MetadataManager manager,
				MetadataRequest3 request) {
			DebugLog3.logObjectBit38Level8(LOG_PREFIX
					+ "onMetadataSource start. New Metadata:\r"
					+ manager);
			// A null field means the request was cancelled, so the reply is logged and dropped.
			if (metadataRequest != null) {

				settings.getMetadataStore().onResponse(manager);
				settings.getSyncStatus().onDataReceived(
						manager.getPendingUpdates());
				DebugLog3.logObjectBit38Level8(LOG_PREFIX
						+ "onMetadataSource complete");
			} else {
				DebugLog3
						.logObjectBit38Level8(LOG_PREFIX
								+ "Metadata reply received after canceling it");
			}

		}

		@Override
		public void onRequestCancelled(NBRequest request) {
			// Clearing the field here lets start be called again.
			metadataRequest = null;
			if (metadataCallback != null) {
				metadataCallback.onRequestCancelled(request);
			}
		}

		@Override
		public void onRequestComplete(NBRequest request) {
			metadataRequest = null;
			if (metadataCallback != null) {
				metadataCallback.onRequestComplete(request);
			}
		}

		@Override
		public void onRequestError(NBException exception, NBRequest request) {
			metadataRequest = null;
			if (metadataCallback != null) {
				metadataCallback.onRequestError(exception, request);
			}
		}

		@Override
		public void onRequestProgress(int percentage, NBRequest request) {
			if (metadataCallback != null) {
				metadataCallback.onRequestProgress(percentage, request);
			}
		}

		@Override
		public void onRequestStart(NBRequest request) {
			if (metadataCallback != null) {
				metadataCallback.onRequestStart(request);
			}
		}

		@Override
		public void onRequestTimedOut(NBRequest request) {
			metadataRequest = null;
			if (metadataCallback != null) {
				metadataCallback.onRequestTimedOut(request);
			}
		}

	}

	private class ManifestListener implements RouteListener3 {

		@Override
		public void onManifest(Manifest manifest, ManifestRequest request) {
			DebugLog3.logObjectBit38Level8(LOG_PREFIX + "onManifest");
			// Replies that arrive after a cancel are dropped before they can touch the store or
			// the pending id.
			if (manifestRequest == null) {
				DebugLog3.logObjectBit38Level8(LOG_PREFIX
						+ "Manifest reply received after canceling it");
				return;
			}
			// The manifest is stored against the dataset that was requested, and the status is
			// reported as not yet complete for that id. The next query is then tried; when it
			// finds no starred dataset, completion is reported with a null id.
			settings.getMetadataStore().onNotice(manifest, pendingDatasetId);
			settings.getSyncStatus().onStatusChanged(false, pendingDatasetId);
			pendingDatasetId = null;
			if (sendManifestQuery()) {
				DebugLog3
						.logObjectBit38Level8(LOG_PREFIX
								+ "all Manifests are current, no more manifest query needed");
				settings.getSyncStatus().onStatusChanged(true, null);
			}

		}

		@Override
		public void onRequestCancelled(NBRequest request) {
			manifestRequest = null;
			if (manifestCallback != null) {
				manifestCallback.onRequestCancelled(request);
			}
		}

		@Override
		public void onRequestComplete(NBRequest request) {
			// Unlike the error, cancel and timeout callbacks, this one leaves manifestRequest set.
			if (manifestCallback != null) {
				manifestCallback.onRequestComplete(request);
			}

		}

		@Override
		public void onRequestError(NBException exception, NBRequest request) {
			manifestRequest = null;
			if (manifestCallback != null) {
				manifestCallback.onRequestError(exception, request);
			}
		}

		@Override
		public void onRequestProgress(int percentage, NBRequest request) {
			if (manifestCallback != null) {
				manifestCallback.onRequestProgress(percentage, request);
			}
		}

		@Override
		public void onRequestStart(NBRequest request) {
			if (manifestCallback != null) {
				manifestCallback.onRequestStart(request);
			}
		}

		@Override
		public void onRequestTimedOut(NBRequest request) {
			manifestRequest = null;
			if (manifestCallback != null) {
				manifestCallback.onRequestTimedOut(request);
			}
		}

	}
}
