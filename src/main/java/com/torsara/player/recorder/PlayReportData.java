/*
 * Database row for one stored play report: the report's ID as a key that is not auto-incremented,
 * the owning app ID that queries filter on, and the report itself as a JSON string. create fills
 * all three fields in one call.
 */
package com.torsara.player.recorder;

import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

public class PlayReportData {

	@DataId(isAutoInc = false)
	@DataMember
	public String _id;

	@DataMember
	public String appId;

	@DataMember
	public String report;

	public static PlayReportData create(String id, String appId, String report) {
		PlayReportData playReportData = new PlayReportData();
		playReportData._id = id;
		playReportData.appId = appId;
		playReportData.report = report;
		return playReportData;
	}
}
