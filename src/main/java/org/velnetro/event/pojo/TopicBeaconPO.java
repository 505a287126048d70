package org.velnetro.event.pojo;

import java.io.Serializable;

/**
 * A beacon placed at a topic's venue.
 */
public class TopicBeaconPO implements Serializable {

	private static final long serialVersionUID = 1L;
}
