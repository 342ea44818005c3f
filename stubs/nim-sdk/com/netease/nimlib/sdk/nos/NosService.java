// Stand-in for the NetEase NIM SDK's NosService, written from this app's calls; see README.
// The app only looks the service up.
package com.netease.nimlib.sdk.nos;

public class NosService {
}
