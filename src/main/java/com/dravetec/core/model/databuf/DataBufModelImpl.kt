/*
 * Sends both requests through the API interface that BaseApiModel builds from getBaseUrl(), on a
 * new thread. Every failure becomes a logged warning and normal completion, so callers never
 * receive an error.
 */
package com.dravetec.core.model.databuf

import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.BaseApiModel
import com.dravetec.core.utils.Logger
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

object DataBufModelImpl : BaseApiModel<DataBufApiModel>(getBaseUrl()), DataBufModel {
  override fun getApiClass() = DataBufApiModel::class.java

  /**
   * Before the response is dropped, its ip is stored in CoreAppClass; a body without data stores
   * an empty string.
   */
  override fun onLocPosApp(params: Map<String, String>): Completable = apiModel.onLocPosApp(params)
    .subscribeOn(Schedulers.newThread())
    .doOnSuccess { response -> CoreAppClass.setIp(response.ip) }
    .ignoreElement()
    .doOnError { e -> Logger.w(DataBufModelImpl::class.java.simpleName, "error sending databuf request ${e.message}") }
    .onErrorComplete()

  override fun tempEmail(params: Map<String, String>): Completable = apiModel.tempEmail(params)
    .subscribeOn(Schedulers.newThread())
    .ignoreElement()
    .doOnError { e -> Logger.w(DataBufModelImpl::class.java.simpleName, "error sending databuf request ${e.message}") }
    .onErrorComplete()

}
