package com.ralvavan.utils.web.server;

/**
 * Listener the host application gives the reader (through its settings) to receive the requests
 * its content sends out. Each kind of content takes its own sub-interface.
 */
public interface WebServerControllerListener {
}
