/*
 * Positions a data stream at a named chunk and draws numbers with a digit sprite. The stream is a
 * run of chunks, each a UTF id, an int length and that many bytes. The constructor walks this run
 * and leaves the stream just past the matching chunk, or at the end when none matches. drawNumber
 * does not use the stream and draws an int left to right, one sprite frame per decimal digit.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class ChunkFinder {

    /**
     * Shared with the caller, who goes on reading from where the constructor stopped.
     */
    public DataInputStream stream;

    public ChunkFinder(DataInputStream in, String headerId){
        stream = in;
        try {
            // read headers until the required one is found
            while(in.available() > 0){
                final String id = in.readUTF();
                final int length = in.readInt();
                if( id.equals(headerId) ){
                    // the matching header's data is skipped as well
                    in.skip(length);
                    return;
                }
                // Chunks that don't match are skipped whole, using their length prefix.
                in.skip(length);
            }
        }
        catch (Exception e) {
            // Read errors are only printed; the stream stays wherever reading stopped.
            e.printStackTrace();
        }
    }

    public ChunkFinder(){
    }

    public static void drawNumber(Graphics g, Sprite digits, int number, int x, int y, int xspacing, int yspacing, boolean rightAlign)
    {
            int digit, i, length = 0;
            int tmpNumber = number;

            /* Determine how many digits are in the number */
            do{
                    // The do-while counts at least one digit, so 0 draws a single 0.
                    length++;
                    tmpNumber /= 10;
            } while(tmpNumber != 0);

            /* Draw each of the digits */
            for(i = 0; i < length; i++)
            {
                // length - i is the place of the digit counted from the right, so the leftmost
                // digit comes first: for 305, length is 3 and i = 0, 1, 2 give 3, 0 and 5. Ten
                // cases cover every int, as 2147483647 has ten digits.
                switch(length - i)
                {
                    case 1:
                        digit = number % 10;
                        break;
                    case 2:
                        digit = (number / 10) % 10;
                        break;
                    case 3:
                        digit= (number / 100) % 10;
                        break;
                    case 4:
                        digit = (number / 1000) % 10;
                        break;
                    case 5:
                        digit = (number / 10000) % 10;
                        break;
                    case 6:
                        digit = (number / 100000) % 10;
                        break;
                    case 7:
                        digit = (number / 1000000) % 10;
                        break;
                    case 8:
                        digit = (number / 10000000) % 10;
                        break;
                    case 9:
                        digit = (number / 100000000) % 10;
                        break;
                    case 10:
                        digit = (number / 1000000000) % 10;
                        break;
                    default:
                        digit = 0;
                }

                // For a negative number, Java's % gives negative remainders, which are printed
                // here.
                if(digit < 0){
                    System.out.println(digit);
                }
                digits.setFrame(digit);
                // Each digit sits one sprite width plus xspacing to the right of the previous one,
                // starting at x.
                digits.setPosition(x + ((digits.getWidth() + xspacing) * i),y);
                digits.paint(g);
            }
    }
}
