/*
 * Builds a collar's display id as "#" followed by the uppercased result of HashMaker.PartialSHA1
 * on the collar address.
 */
package net.rensatix.blecollar2.domain.collar;

import net.rensatix.blecollar2.data.strings.HashMaker;

public abstract class CollarFormatter {
    public static String collarId(String collarAddress){
        return "#" + HashMaker.PartialSHA1(collarAddress, 4).toUpperCase();
    }
}
