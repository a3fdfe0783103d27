package com.briridor.virtuososdk.internal.interfaces.hss;

public interface IHssManifest {
}
