/*
 * Builds the small icon sprite for a numbered status type. Types 0 to 12 take a frame of
 * sys04.png, cut into 13 frames of equal height. Type 13 uses money.png, cut into 6. Type 0 is
 * loaded but hidden, and types 1 to 12 show the frame with their own number. Other types, and the
 * one-argument constructor, create no sprite and only record the type.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StatusIcon {

    private int type;

    private Sprite sprite;


    public StatusIcon( int type, byte putEquipedIcon ) {
        final int t = type;
        Image i;
        if ( t == 0 ){
            try {
                i = Image.createImage( "/images/sys04.png" );
                sprite = new Sprite( i,i.getWidth(),  i.getHeight() / 13);
            } catch ( IOException e ) {}
            sprite.setVisible(false);
        } else if ( t == 1 || t == 2 || t == 3 ) {
            try {
                i = Image.createImage( "/images/sys04.png" );
                sprite = new Sprite( i,i.getWidth(),  i.getHeight() / 13);
            } catch ( IOException e ) {}
            sprite.setFrame( t  );
        } else if ( t == 4 || t == 5 || t == 6 || t == 7 || t == 8 || t == 9  ) {
            try {
                i = Image.createImage( "/images/sys04.png" );
                sprite = new Sprite( i,i.getWidth(),  i.getHeight() / 13);
            } catch ( IOException e ) {}
            sprite.setFrame( type  );
        } else if ( t == 10 || t == 11 || t == 12 ) {
            try {
                i = Image.createImage( "/images/sys04.png" );
                sprite = new Sprite( i,i.getWidth(),  i.getHeight() / 13);
            } catch ( IOException e ) {}
            sprite.setFrame( type  );

        } else if(  t == 13 ) {
            try {
                i = Image.createImage( "/images/money.png" );
                // The frame stays at 0, the Sprite default.
                sprite = new Sprite( i,i.getWidth(), i.getHeight() / 6 );
            } catch ( IOException e ) {}
        }

        this.type = t;
    }

    public StatusIcon( int type ) {
        final int t = type;
        this.type = t;
    }

    public final int getType() {
        return type;
    }
}
