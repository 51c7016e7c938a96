package com.jalrador.DLM;

import java.io.InputStream;

public class SWIGTYPE_p_std__istream {
    final InputStream stream;

    SWIGTYPE_p_std__istream(InputStream stream) {
        this.stream = stream;
    }
}
