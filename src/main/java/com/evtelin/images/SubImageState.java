/*
 * Per-sub-image bookkeeping for a MultipleImage: the pending fetch request, the modification stamp
 * and the needers, each null until first set.
 */
package com.evtelin.images;

import com.evtelin.network.NetworkRequest;
import com.evtelin.tools.Timestamp;

import java.util.Vector;

class SubImageState
{
	private final MultipleImage owner;
	NetworkRequest fetchRequest;
	Timestamp modifiedStamp;
	Vector needers;

	SubImageState(MultipleImage p_owner)
	{
		owner = p_owner;
		fetchRequest=null;
		modifiedStamp=null;
		needers=null;
	}
}
