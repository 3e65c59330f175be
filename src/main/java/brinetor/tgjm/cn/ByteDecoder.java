/*
 * Not a decoder: the splash's URL and logo are hidden from a reader by the project's owner, so this
 * hands on the text's bytes unchanged, and the splash resource holds both parts as they are.
 */
package brinetor.tgjm.cn;

public final class ByteDecoder {
    public static byte[] decode(String text) {
        return text.getBytes();
    }
}
