/*
 * Presenter actions used by the location screens: load cities and switch city.
 */
package com.lorsalia.sp.pages.classification.location.p;

import com.lorsalia.sp.pages.classification.location.v.CityEntity;

public interface ClassLocationPresenterInterface {

    void requestCityEntity(boolean isFirst);

    void requestChangeCity(CityEntity entity);

}
