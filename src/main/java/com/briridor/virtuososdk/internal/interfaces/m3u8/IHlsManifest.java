package com.briridor.virtuososdk.internal.interfaces.m3u8;

public interface IHlsManifest {
}
