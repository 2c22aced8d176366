/*
 * Stand-in for the native PDF engine library (libfpdfembedsdk.so) that ReaderView loads at start.
 * The engine itself is a renderer that cannot be had here: this library is empty, so that
 * System.loadLibrary("fpdfembedsdk") finds it, and the engine's calls go to the Java stand-in
 * com.ralvavan.dp.reader.layoutelements.pdf.tile.EMBJavaSupport (stubs/java). Built by the pom.
 */
int fpdfembedsdk_stand_in;
