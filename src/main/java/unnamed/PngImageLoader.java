/*
 * Patches palette bytes into an in-memory PNG and decodes it as an Image. load overwrites the
 * bytes and finds the PLTE chunk, then toImage rewrites that chunk's CRC and builds the Image.
 * Both methods share data and the PLTE offsets, so toImage must follow load. Because toImage
 * clears data, each toImage call needs a fresh load first.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngImageLoader
{
    private byte[] data; // PNGから読み込んだパレットに書き換えたbyte配列
    private int payloadOffset; // paletteの開始位置（offset）
    private int dataEnd; // paletteの終了位置（offset）
    private int paletteSize; // palette table（パレットテーブル）の色数

    public final void load(byte[] jarData, int dataOffset, byte[] paletteCol)
    {
        //  読み込んだファイルの該当位置の値を書き換え
        for (int i = 0; i < paletteCol.length; i++)
        {
            jarData[dataOffset + i]=paletteCol[i];
        }
        data = jarData;

        int offset = 8; // pngのheaderをまず飛ばす(8byte)

        //  PLTE用の文字列開始位置を探す。byte data[]を書き換えるときも合わせて処理するため、indexOf関数は使わない
        while (data[offset + 4] != 'P' || data[offset + 5] != 'L' || data[offset + 6] != 'T' || data[offset + 7] != 'E')
        {
            // Each PNG chunk holds 4 length bytes, 4 type bytes, the payload and a 4-byte CRC, so
            // the step is length + 12; for example, a 13-byte chunk at offset 8 moves offset to
            // 33.
            offset += readInt(offset) + 8 + 4;
        }

        //  PLTEテーブルの長さを読み込み
        int paletteLength = readInt(offset);

        //  PLTEテーブルの色数を計算。3byte毎に色を指定。
        paletteSize = paletteLength / 3;

        //  PLTEデータの開始位置と終了位置（CRCの位置）を計算
        payloadOffset = offset + 4 + 4; // PLTEの文字列４byte + Lengthの４byte + 開始位置
        dataEnd = offset + 4 + 4 + paletteLength; // 同上
    }

    // CRC計算し、byte配列を書き換えて、Imageを復元
    public final Image toImage()
    {
        //  PLTEテーブルも含めてCRC32を計算
        int crc = Crc32.compute(data, payloadOffset - 4, paletteSize * 3 + 4); // 開始位置のIndex、"PLTE"までさかのぼる為に-4、PLTE4Byte＋Length分の+4

        // CRC計算のあとbyte配列を書き換え
        data[dataEnd] = (byte) (crc >>> 24);
        // The CRC is written big-endian, most significant byte first; once cast to byte, >> and
        // >>> give the same result.
        data[dataEnd + 1] = (byte) (crc >> 16);
        data[dataEnd + 2] = (byte) (crc >> 8);
        data[dataEnd + 3] = (byte) crc;
        Image loadImage = Image.createImage(data, 0, data.length);
        data = null;
        return loadImage;
    }

    // ４バイトのbyte配列を int値 に変換
    private int readInt(int raw)
    {
        int i3 = data[raw + 3] & 0xFF; // 4byte目
        int i2 = data[raw + 2] & 0xFF; // 3byte目
        int i1 = data[raw + 1] & 0xFF; // 2byte目
        int i0 = data[raw + 0] & 0xFF; // 1byte目
        return (i0 << 24) | (i1 << 16) | (i2 << 8) | (i3 << 0);
    }
}
