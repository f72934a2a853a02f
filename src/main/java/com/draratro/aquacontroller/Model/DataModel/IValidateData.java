/*
 * Lets device data classes report whether their parsed content is complete enough to use.
 */
package com.draratro.aquacontroller.Model.DataModel;

public interface IValidateData
{
    public  boolean IsValidate();
}
