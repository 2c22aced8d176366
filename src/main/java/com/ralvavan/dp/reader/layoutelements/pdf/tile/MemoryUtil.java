package com.ralvavan.dp.reader.layoutelements.pdf.tile;

/**
 * Memory figures of the running VM.
 */
class MemoryUtil {

	/**
	 * @return the memory the VM may still allocate, in KB
	 */
	static long freeMemory() {
		Runtime runtime = Runtime.getRuntime();
		return (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / 1024;
	}
}
