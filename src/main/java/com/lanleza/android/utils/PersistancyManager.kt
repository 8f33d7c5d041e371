/*
 * Stores UFN records and their containers in the default Realm, with lookups, inserts and
 * deletions over them. Reads use the Realm opened when the manager is built. Writes go through
 * executeTransactionAsync, whose body runs on a background thread with its own Realm, so each body
 * re-queries objects by code instead of reusing ones fetched outside. Callers get the outcome
 * through a Boolean completion. It is called from Realm's success or error callback, or directly
 * when a check fails before any transaction starts.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.realm.ContainerUfnModel
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.model.realm.Ufn
import com.lanleza.android.model.realm.UfnModel

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import io.realm.kotlin.createObject
import io.realm.kotlin.deleteFromRealm
import io.realm.kotlin.where

class PersistancyManager {
    /**
     * Realm ties this instance to the thread that built the manager, so every method that reads
     * through it must run on that thread.
     */
    val realm: Realm = Realm.getDefaultInstance()

    // check if UFN model is exist in offline storage
    fun checkExistingUfnModel(code: String): UfnModel? {

        // findFirst gives null when no UFN has this code; if several share it, only the first is
        // returned.
        return realm.where<UfnModel>()
            .equalTo("code", code)
            .findFirst()
    }

    // delete all progress of a UFN
    fun deleteScanningProgressForUfn(code: String, completion: (Boolean) -> Unit = {}) {

        // Clearing the list removes only the links, so the ContainerUfnModel objects stay stored.
        // An unknown code leaves nothing to clear and still reports true.
        realm.executeTransactionAsync(
            { transactionRealm ->

                transactionRealm.where<UfnModel>()
                    .equalTo("code", code)
                    .findFirst()?.containers?.clear()

            },
            {
                completion(true)
            },
            {
                completion(false)
            }
        )
    }

    // delete all session
    fun deleteAllUfnSession(completion: (Boolean) -> Unit = {}) {

        realm.executeTransactionAsync(
            { transactionRealm ->

                val containers = transactionRealm.where<ContainerUfnModel>().findAll()
                val ufns = transactionRealm.where<UfnModel>().findAll()

                // Removes every stored container and every UFN, whichever UFN a container was
                // linked to.
                containers.deleteAllFromRealm()
                ufns.deleteAllFromRealm()
            },
            {
                completion(true)
            },
            {
                completion(false)
            }
        )
    }

    // delete container inside specific UFN
    fun deleteUfnContainer(ufnCode: String, containerCode: String, completion: (Boolean) -> Unit = {}) {
        // Checks on the caller's Realm first, so a missing UFN or container reports false without
        // starting a transaction.
        val existingUfn = fetchSingleUfnModel(ufnCode)

        if (existingUfn != null) {
            Sout.log("existing ufn", existingUfn?.containers?.getOrNull(0)?.code)

            val containers = existingUfn?.containers?.filter { container ->
                (container.code == containerCode)
            }

            if (!containers.isNullOrEmpty()) {

                realm.executeTransactionAsync(
                    { transactionRealm ->
                        // Only this UFN's containers with the code; another UFN's keep theirs.
                        val deletedContainers = fetchSingleUfnModel(ufnCode, transactionRealm)?.containers?.filter { it.code == containerCode }
                        // deleteFromRealm removes each object itself, which also drops it from the
                        // UFN's container list.
                        deletedContainers?.forEach { it.deleteFromRealm() }
                    },
                    {
                        // Re-reads on the caller's Realm after the commit and logs any matching
                        // container that is still listed.
                        val ufn = fetchSingleUfnModel(ufnCode)

                        ufn?.containers?.filter { container ->
                            (container.code == containerCode)
                        }?.forEach {
                            Sout.log("Deleted Container Inside Ufn is still Exist", it.code)
                        }

                        completion(true)
                    },
                    {
                        completion(false)
                    }
                )

            } else {
                Sout.log("containers", "Empty")
                completion(false)
            }
        } else {
            Sout.log("existingUfn", "Null")
            completion(false)
        }
    }

    // insert UfnModelCode to offline storage
    fun saveUfnModelCode(model: ShipmentTransportModel, completion: (Boolean) -> Unit) {
        // No check for an existing code is made here. A null id or code makes the !! throw inside
        // the transaction, and Realm reports that through the error callback.
        realm.executeTransactionAsync(
            { transactionRealm ->
                val ufn = transactionRealm.createObject<UfnModel>()
                ufn.id = model.id!!
                ufn.code = model.code!!
                ufn.containers = RealmList()
            },
            {
                val ufn = fetchSingleUfnModel(model.code!!)
                Sout.log("saveUfnModelCode result", ufn)
                completion(true)
            },
            {
                completion(false)
            }
        )
    }

    // insert new container on UFN offline storage
    fun insertNewContainerUfn(ufnCode: String, container: Ufn.ContainerDisplay, completion: (Boolean) -> Unit = {}) {
        // The !! throws at once, outside the completion path, when no UFN has this code.
        val ufn = fetchSingleUfnModel(ufnCode)!!

        val containers = ufn.containers.filter { containerUfn ->
            (containerUfn.code == container.code)
        }

        // A code already present in this UFN is not added again, and the caller gets false. For
        // example, with containers A and B, inserting B reports false while inserting C adds it.
        if (containers.isEmpty()) {
            realm.executeTransactionAsync(
                { transactionRealm ->
                    val ufnModel = transactionRealm.where<UfnModel>().equalTo("code", ufnCode).findFirst()

                    val containerUfn = transactionRealm.createObject<ContainerUfnModel>()
                    containerUfn.id = container.id
                    containerUfn.code = container.code

                    ufnModel!!.containers.add(containerUfn)
                },
                {
                    completion(true)
                },
                {
                    completion(false)
                }
            )
        } else {
            completion(false)
        }

        // This runs right after the transaction is queued, so the logged UFN may not yet hold the
        // new container.
        fetchSingleUfnModel(ufn.code)?.also {
            Sout.log("Ufn Kontainer", it)
        }

    }

    // fetch specific UFN model
    fun fetchSingleUfnModel(code: String, rlm: Realm = realm): UfnModel? {
        // The rlm parameter lets a transaction body query through its own Realm, as
        // deleteUfnContainer does.
        return rlm.where<UfnModel>()
            .equalTo("code", code)
            .findFirst()
    }

    // fetch specific container on one of the UFN
    fun fetchUfnContainerByCode(containerCode: String, rlm: Realm = realm): RealmResults<ContainerUfnModel> {
        // Matches containers by code across every UFN, not within one.
        return rlm.where<ContainerUfnModel>()
            .equalTo("code", containerCode)
            .findAll()
    }

    // get all UFN saved on offline storage
    fun loadUfnModelCodes(rlm: Realm = realm): RealmResults<UfnModel> {
        // Returns live results of all stored UFNs, bound to the given Realm's thread.
        return rlm.where<UfnModel>().findAll()
    }

}
