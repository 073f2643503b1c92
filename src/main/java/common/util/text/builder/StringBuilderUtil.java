package common.util.text.builder;

public final class StringBuilderUtil {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
