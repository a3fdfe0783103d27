// Stand-in for the consent SDK (renamed packages, not served): the file download service made from
// ConsentLogSender's Retrofit; no download is made through it here.
package otsdk.internal.core.network;

public interface FileDownloadService {
}
