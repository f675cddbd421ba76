package cn.com.teldadex.resvalidatelib.model;

/** The answer of a check: its result, or the message of a refusal or failure. */
public interface IDataBack<T> {
    void onBack(T t);

    void error(String message);
}
