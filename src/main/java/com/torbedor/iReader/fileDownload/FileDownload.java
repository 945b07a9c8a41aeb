package com.torbedor.iReader.fileDownload;

/** A file download. */
public class FileDownload {
}
