package com.raldavan.activity;
// TEMP a3 (not to commit)
public class EpubReaderActivity extends android.app.Activity {
    public static android.os.Bundle createBundle(com.raldavan.model.IssueInfo i) { return new android.os.Bundle(); }
}
