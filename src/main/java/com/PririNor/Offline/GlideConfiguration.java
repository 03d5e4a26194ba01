package com.PririNor.Offline;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    
    @Override
    public final void a(f_2 builder) {
        // Glide is asked to prefer ARGB_8888 decoding, which uses more memory but keeps full
        // colour.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
    
}
