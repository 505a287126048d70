/*
 * Three download states: downloaded, in progress, and not downloaded.
 */
package org.velnetro.event.pojo;

public enum DownloadStage {
    DOWNLOADED, DOWNLOADING, NOT_DOWNLOAD
}
