package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * The pictures a crop result carries (CropedServiceEvent); nothing reads its members yet.
 */
public class PicturesBean implements Serializable
{
}
