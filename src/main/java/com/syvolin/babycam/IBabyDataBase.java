package com.syvolin.babycam;

import com.syvolin.babycam.voice.BabyVoiceDao;

/**
 * The database the baby module reads its DAOs from; AppDataBase implements it and the managers
 * get it injected.
 */
public interface IBabyDataBase {
    BabyInfoDAO getBabyInfoDAO();

    BabyVoiceDao getBabyVoiceDAO();
}
