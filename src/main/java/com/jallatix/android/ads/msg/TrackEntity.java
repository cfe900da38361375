/*
 * Holds one track record with its index and its sending state, and finds a record by index in a
 * concurrent list.
 */
package com.jallatix.android.ads.msg;

import java.util.concurrent.CopyOnWriteArrayList;

public class TrackEntity {
	public enum EntityState {
		Sending, Idle
	}

	public int nindex;
	public String sRecord;
	public EntityState entityState = EntityState.Idle;

	public TrackEntity(int nindex, String sRecord) {
		this.nindex = nindex;
		this.sRecord = sRecord;
		this.entityState = EntityState.Idle;
	}

	/**
	 * Returns the first entity whose nindex matches, or null if none does. The iteration walks a
	 * snapshot of the list, so concurrent changes do not throw.
	 */
	public static TrackEntity getEntityByIndex(CopyOnWriteArrayList<TrackEntity> entityList, int iIndex) {
		TrackEntity entity = null;
		for (TrackEntity entity2 : entityList) {
			if (entity2.nindex == iIndex) {
				entity = entity2;
				break;
			}
		}
		return entity;
	}
}
