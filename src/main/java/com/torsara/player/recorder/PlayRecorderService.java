/*
 * Counts plays per app in reports that each cover one time window, stores each report as a JSON
 * row in the play_reports table, and posts finished reports to a configured receipt URL.
 * getPlayRecorderByApp creates one PlayRecorder per app on first request, but only when a receipt
 * URL setting exists. Queued report calls and the once-a-minute send pass both run on the same
 * single-threaded scheduler, so after construction a recorder's current report is changed only on
 * that thread. Nothing is sent until start has been called.
 */
package com.torsara.player.recorder;

import com.torsara.common.database.ISqlConnection;
import com.torsara.common.database.ISqlConnectionFactory;
import com.torsara.common.http.HttpException;
import com.torsara.common.http.IHttpClient;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.launcher.IAppFinder;
import com.torsara.player.hosting.launcher.IAppInfo;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IPlayRecorder;
import com.torsara.sdk.util.Clock;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

@Singleton
public class PlayRecorderService {

	private static final String TABLE_NAME = "play_reports";

	private final IAppFinder _appFinder;
	private final ISqlConnectionFactory _sqlConnectionFactory;
	private final IHttpClient _client;
	private final ObjectMapper _mapper;
	private final Settings _settings;
	private final ILog _log;
	/**
	 * Recorders keyed by app ID in a plain HashMap; every access goes through synchronized
	 * (_playRecorders).
	 */
	private final Map<String, PlayRecorder> _playRecorders;
	/**
	 * One thread runs both the periodic send pass and every queued report task, so they never
	 * overlap.
	 */
	private final ScheduledExecutorService _executor;

	@Inject
	public PlayRecorderService(
			IAppFinder appFinder,
			ISqlConnectionFactory sqlConnectionFactory,
			IHttpClient client,
			ObjectMapper mapper,
			Settings settings,
			ILog log) {

		_appFinder = appFinder;
		_sqlConnectionFactory = sqlConnectionFactory;
		_client = client;
		_mapper = mapper;
		_settings = settings;
		_log = log.getSubLog(this);
		_playRecorders = new HashMap<>();
		_executor = Executors.newSingleThreadScheduledExecutor();

		// Makes sure the table exists at construction, before any recorder reads or writes rows.
		_sqlConnectionFactory.ensureTableExists(TABLE_NAME, PlayReportData.class);
	}

	public void start() {
		DateTime now = Clock.now();
		// First run at the start of the next minute, then once a minute.
		int initialDelay = 60 - now.getSecondOfMinute();
		// With the clock at second 42, the first run comes 18 seconds later; at second 0 the delay
		// is a full 60 seconds, not 0.
		_executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// A copy is taken under the _playRecorders lock, as in getPlayRecorderByApp and
				// removePlayRecorder.
				List<PlayRecorder> recorders;
				synchronized (_playRecorders){
					recorders = new ArrayList<>(_playRecorders.values());
				}
				for(PlayRecorder recorder : recorders){
					// Each recorder is guarded on its own, so one failure is logged while the
					// others still send; an uncaught throwable would stop all later runs of
					// scheduleAtFixedRate.
					try{
						recorder.sendPlayReports();
					} catch (Throwable t) {
						_log.exception(t, "sendPlayReports");
					}
				}
			}
		}, initialDelay, 60, TimeUnit.SECONDS);
	}

	/**
	 * Returns null when the ProofOfPlayReceiptUrl setting is absent; nothing is cached then, so
	 * each later call checks the setting again.
	 */
	public IPlayRecorder getPlayRecorderByApp(String appId){
		synchronized (_playRecorders){
			PlayRecorder playRecorder = _playRecorders.get(appId);
			if (playRecorder == null) {
				String receiptUrl = _settings.getString("ProofOfPlayReceiptUrl", null);
				if (receiptUrl != null){
					// The defaults, interval 1 and unit Minutes, give a one-minute window.
					int sendInterval = _settings.getInt("ProofOfPlaySendInterval", 1);
					String unit = _settings.getString("ProofOfPlayTimeUnit", "Minutes");
					// The constructor reads the database on this calling thread while the map lock
					// is held.
					playRecorder = new PlayRecorder(appId, receiptUrl, sendInterval, unit);
					_playRecorders.put(appId, playRecorder);
				}
			}
			return playRecorder;
		}
	}

	public IPlayRecorder getPlayRecorderByAsset(String assetId){
		IAppInfo app = _appFinder.findByAsset(assetId);
		// Returns null when no app owns the asset, and also when getPlayRecorderByApp returns
		// null.
		return app != null ? getPlayRecorderByApp(app.getAppId()) : null;
	}

	public void removePlayRecorder(String appId){
		synchronized (_playRecorders){
			// Only drops the map entry; rows already stored for the app stay in the table, and
			// report tasks already queued for this recorder still run.
			_playRecorders.remove(appId);
		}
	}

	private class PlayRecorder implements IPlayRecorder {

		private final String _appId;
		private final String _receiptUrl;
		private final RecordingInterval _recordingInterval;
		/**
		 * Not final, because sendPlayReports replaces it once its window has ended.
		 */
		private PlayReport _currentPlayReport;

		private PlayRecorder(String appId, String receiptUrl, int intervalDuration, String unit) {
			_appId = appId;
			_receiptUrl = receiptUrl;
			_recordingInterval = new RecordingInterval(intervalDuration, unit);
			_currentPlayReport = getCurrentPlayReport();
		}

		/**
		 * Resumes the first stored report, in select order, whose end time is still ahead, so
		 * plays counted before a restart keep adding up. Rows that fail to parse are logged and
		 * skipped. When no row is usable, or the query failed, a new report for the current window
		 * is created.
		 */
		private PlayReport getCurrentPlayReport() {
			DateTime currentTime = Clock.now();
			List<PlayReportData> playReports = getFromDb();
			if (playReports != null) {
				for(PlayReportData data : playReports) {
					try {
						PlayReport report = _mapper.readValue(data.report, PlayReport.class);
						if (currentTime.isBefore(report.getEndTime())) {
							return report;
						}
					} catch (Exception e) {
						_log.exception(e, "getCurrentPlayReport");
					}
				}
			}
			return createPlayReport(currentTime);
		}

		/**
		 * RecordingInterval derives the window start from the current time and the window end from
		 * that start; the device ID comes from settings.
		 */
		private PlayReport createPlayReport(final DateTime currentTime) {
			String deviceId = _settings.getEduId();
			final DateTime startTime = _recordingInterval.getStartTime(currentTime);
			final DateTime endTime = _recordingInterval.getEndTime(startTime);
			return new PlayReport(deviceId, _appId, startTime, endTime);
		}

		@Override
		public void report(final String assetId, final String referenceId, final String additionalInfo, final int playDuration) {
			// A zero-delay schedule queues the work on the executor thread instead of running it
			// here, so it is serialized with sendPlayReports and the caller never waits on the
			// database.
			_executor.schedule(new Runnable() {
				@Override
				public void run() {
					try {
						addProofOfPlay(assetId, referenceId, additionalInfo, playDuration);
						// The whole report is written after every play, so the stored row holds
						// the counts up to this play.
						saveCurrentPlayReport();
					} catch (Throwable t) {
						_log.exception(t, "report");
					}
				}
			}, 0, TimeUnit.SECONDS);
		}

		private void addProofOfPlay(String assetId, String referenceId, String additionalInfo, int playDuration) {
			// A null asset ID adds nothing, but the caller still saves the report.
			if(assetId != null) {
				ProofOfPlay proofOfPlay = null;
				List<ProofOfPlay> proofOfPlays = _currentPlayReport.getProofOfPlays();
				// Plays are merged by asset ID: a match gets the duration added and its count
				// raised, and referenceId and additionalInfo are kept only from the first play of
				// that asset.
				for (ProofOfPlay aProofOfPlay : proofOfPlays) {
					if(aProofOfPlay.getAssetId().equals(assetId)) {
						proofOfPlay = aProofOfPlay;
						break;
					}
				}
				if(proofOfPlay == null) {
					proofOfPlay = new ProofOfPlay(assetId, referenceId, additionalInfo);
					proofOfPlays.add(proofOfPlay);
				}
				proofOfPlay.addPlayDuration(playDuration);
				proofOfPlay.incrementPlayCount();
			}
		}

		private void saveCurrentPlayReport() {
			ISqlConnection connection = null;
			try {
				String id = _currentPlayReport.getId();
				String report = _mapper.writeValueAsString(_currentPlayReport);
				connection = _sqlConnectionFactory.create();
				// The row's _id is the report's own ID, so every save of one report passes the
				// same key to merge.
				connection.merge(TABLE_NAME, PlayReportData.create(id, _appId, report), "report");
			} catch (Exception e) {
				_log.exception(e, "saveCurrentPlayReport");
			} finally {
				// connection stays null when create throws, so close is skipped; getFromDb and
				// removeFromDb follow the same pattern.
				if(connection != null) {
					connection.close();
				}
			}
		}

		/**
		 * Rolls over to a new report once the current window has ended, then posts each stored row
		 * for this app except the current report and deletes each row after a successful post. The
		 * new report is not saved here; its row first appears on the next report call.
		 */
		public void sendPlayReports(){
			DateTime currentTime = Clock.now();
			if (isTimeToSend(currentTime)) {
				_currentPlayReport = createPlayReport(currentTime);
			}
			List<PlayReportData> playReports = getFromDb();
			if(playReports != null){
				for (PlayReportData report : playReports) {
					// Rows are compared by ID, so a report that has just ended is no longer
					// current and is sent in this same pass.
					if(!_currentPlayReport.getId().equals(report._id)){
						try {
							_client.post(_receiptUrl, report.report);
							removeFromDb(report._id);
						} catch (HttpException e) {
							// retry later
							break;
						}
					}
				}
			}
		}

		/**
		 * True from the end time onward; a current time equal to the end time counts as due.
		 */
		private boolean isTimeToSend(DateTime currentTime) {
			DateTime endTime = _currentPlayReport.getEndTime();
			return currentTime.isEqual(endTime) || currentTime.isAfter(endTime);
		}

		/**
		 * Returns null, not an empty list, when the query fails; both callers check for null.
		 */
		private List<PlayReportData> getFromDb() {
			List<PlayReportData> playReports = null;
			ISqlConnection connection = null;
			try {
				connection = _sqlConnectionFactory.create();
				playReports = connection.select(TABLE_NAME, "appId = ?", new String[]{_appId});
			} catch (Exception e) {
				_log.exception(e, "getFromDb");
			} finally {
				if(connection != null) {
					connection.close();
				}
			}
			return playReports;
		}

		private void removeFromDb(String id) {
			ISqlConnection connection = null;
			try {
				connection = _sqlConnectionFactory.create();
				connection.delete(TABLE_NAME, "_id = ?", new String[]{id});
			} catch (Exception e) {
				_log.exception(e, "removeFromDb");
			} finally {
				if(connection != null) {
					connection.close();
				}
			}
		}
	}
}
