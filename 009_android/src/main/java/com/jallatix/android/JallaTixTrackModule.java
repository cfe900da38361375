package com.jallatix.android;

import android.os.Message;

public class JallaTixTrackModule extends JallaTixDispatcher {
	private static JallaTixTrackModule instance = new JallaTixTrackModule();

	public static JallaTixTrackModule getInstance() {
		return instance;
	}

	private JallaTixTrackModule() {
		PendingTrackFilesTask task = new PendingTrackFilesTask(handler);
		slotMap.put(task.slotId, task);
		EventTrackTask eventTrack = new EventTrackTask(handler);
		slotMap.put(eventTrack.slotId, eventTrack);
		RawTrackDataTask rawDataTrack = new RawTrackDataTask(handler);
		slotMap.put(rawDataTrack.slotId, rawDataTrack);
		SearchKeywordTrackTask keywordTrack = new SearchKeywordTrackTask(handler);
		slotMap.put(keywordTrack.slotId, keywordTrack);
		DeviceInfoTrackTask deviceInfoTrack = new DeviceInfoTrackTask(handler);
		slotMap.put(deviceInfoTrack.slotId, deviceInfoTrack);
		PublishTrackTask publishTrack = new PublishTrackTask(handler);
		slotMap.put(publishTrack.slotId, publishTrack);
		SnsTrackSlot snsTrack = new SnsTrackSlot(handler);
		slotMap.put(snsTrack.slotId, snsTrack);
		ProductTrackTask productTrack = new ProductTrackTask(handler);
		slotMap.put(productTrack.slotId, productTrack);
		UrlTrackTask urlTrack = new UrlTrackTask(handler);
		slotMap.put(urlTrack.slotId, urlTrack);
		Message msg = handler.obtainMessage(JallaTixCode.Track_Init_Action);
		msg.obj = new JallaTixAction();
		msg.sendToTarget();
	}
}
