package net.cyneza.ad.banner.model;

import java.util.ArrayList;

/**
 * Holds the install records until tracking.LogDispatcher has sent them.
 */
public class RecordManager {

	private static RecordManager instance = null;

	public final ArrayList<BannerRecord> records = new ArrayList<BannerRecord>();

	public static final synchronized RecordManager getInstance() {
		if (instance == null) {
			instance = new RecordManager();
		}
		return instance;
	}

	private RecordManager() {
	}

	/**
	 * A record with its ad key and both dates is deliverable and is kept for sending.
	 */
	public boolean isDeliverable(BannerRecord record) {
		if (record.adKey == null || record.startDate == null || record.endDate == null) {
			return false;
		}
		synchronized (records) {
			if (!records.contains(record)) {
				records.add(record);
			}
		}
		return true;
	}
}
