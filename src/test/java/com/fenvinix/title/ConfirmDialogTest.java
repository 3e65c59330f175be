package com.fenvinix.title;

import org.junit.Test;

/** Job 4: the confirm dialog picks yes or no and goes on to the logo. */
public class ConfirmDialogTest {
    @Test
    public void fourAndSixPickYesOrNoAndSelectGoesOn() throws Exception {
        Phone phone = Phone.bootToConfirm();
        int no = Phone.colour("yesno_1.png", 0, 0), yes = Phone.colour("yesno_1.png", 20, 0);
        Phone.waitPixel(150, 140, no, "no picked");
        phone.press(52);
        Phone.waitPixel(150, 140, yes, "yes picked");
        phone.press(54);
        Phone.waitPixel(150, 140, no, "no picked again");
        phone.press(Phone.SELECT);
        phone.waitScene(7);
    }
}
