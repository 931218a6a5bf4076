/*
 * A serializable linked list of DownloadTask entries, with no added behaviour.
 */
package com.selvator.lock.download.Entity;

import java.io.Serializable;
import java.util.LinkedList;

public class DownloadTaskList extends LinkedList<DownloadTask> implements Serializable {

    private static final long serialVersionUID = -1537419974981455729L;

}
