package com.evrovan.upd.x1.util;

public final class R {
}
