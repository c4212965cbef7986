package com.galvorix.ptt;

public final class R {
}
